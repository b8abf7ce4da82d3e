package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

/**
 * The game's payment configuration. The fields the SDK writes at the top level and the readers of
 * gameConfig share one storage, so a value set either way is read either way.
 */
object GameConfigHelper {

    class GameConfig {
        var appId: String = ""
        var sourceFlag: String = ""
        var paymentMode: AviaPaymentEnvironment = AviaPaymentEnvironment.AviaPaymentEnvironmentProd
        var logMode: AviaPaymentLogMode = AviaPaymentLogMode.RELEASE
        var countryCode: String = ""
        var currencyCode: String = ""
        var lang: String = ""
        var hotVersion: String = ""
        var deviceId: String = ""
        var uniqueDeviceId: String = ""
        var gps: String = ""
        var cyberSourceSessionId: String = ""
        var forterId: String = ""
        var riskifiedSessionId: String = ""
    }

    val gameConfig = GameConfig()

    var ak: String = ""
    var sk: String = ""
    var pluginPlatform: String = ""
    var pluginVersion: String = ""

    var appId: String by gameConfig::appId
    var sourceFlag: String by gameConfig::sourceFlag
    var paymentMode: AviaPaymentEnvironment by gameConfig::paymentMode
    var logMode: AviaPaymentLogMode by gameConfig::logMode
    var countryCode: String by gameConfig::countryCode
    var currencyCode: String by gameConfig::currencyCode
    var lang: String by gameConfig::lang
    var hotVersion: String by gameConfig::hotVersion
}
