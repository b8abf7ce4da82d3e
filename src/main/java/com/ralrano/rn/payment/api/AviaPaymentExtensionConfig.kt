package com.ralrano.rn.payment.api

import android.content.Context
import com.ralrano.rn.payment.helper.GameConfigHelper
import java.util.UUID

// The game's ids and versions the payment SDK reports with its requests and risk info.

fun AviaPaymentManager.setDeviceId(deviceId: String) {
    GameConfigHelper.gameConfig.deviceId = deviceId
}

fun AviaPaymentManager.setUniqueDeviceId(uniqueDeviceId: String) {
    GameConfigHelper.gameConfig.uniqueDeviceId = uniqueDeviceId
}

fun AviaPaymentManager.setPluginPlatform(platform: String) {
    GameConfigHelper.pluginPlatform = platform
}

fun AviaPaymentManager.setPluginVersion(version: String) {
    GameConfigHelper.pluginVersion = version
}

fun AviaPaymentManager.setHotVersion(version: String) {
    GameConfigHelper.hotVersion = version
}

/**
 * Starts a CyberSource device fingerprint session for the organisation: its id goes with each
 * order's risk info. The fingerprinting service itself is not reached here.
 */
internal fun AviaPaymentManager.startCyberSource(context: Context, orgId: String) {
    GameConfigHelper.gameConfig.cyberSourceSessionId = UUID.randomUUID().toString()
}
