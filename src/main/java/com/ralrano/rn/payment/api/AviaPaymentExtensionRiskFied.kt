package com.ralrano.rn.payment.api

import android.app.Activity
import com.ralrano.rn.payment.helper.GameConfigHelper

// The Riskified beacon, whose session goes with each order's risk info.

fun AviaPaymentManager.startRiskifiedBeacon(activity: Activity, brandId: String, sessionToken: String, debug: Boolean) {
    RXBeacon.startBeacon(brandId, sessionToken, debug, activity)
    GameConfigHelper.gameConfig.riskifiedSessionId = sessionToken
}

fun AviaPaymentManager.updateRiskifiedSessionToken(sessionToken: String) {
    RXBeacon.updateSessionToken(sessionToken)
    GameConfigHelper.gameConfig.riskifiedSessionId = sessionToken
}

fun AviaPaymentManager.syncLogRequest(request: String) {
    RXBeacon.logRequest(request)
}
