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
        var riskFieldId: String = ""
    }

    val gameConfig = GameConfig()

    var ak: String = ""
    var sk: String = ""
    var pluginPlatform: String = ""
    var pluginVersion: String = ""

    var appId: String
        get() = gameConfig.appId
        set(value) { gameConfig.appId = value }
    var sourceFlag: String
        get() = gameConfig.sourceFlag
        set(value) { gameConfig.sourceFlag = value }
    var paymentMode: AviaPaymentEnvironment
        get() = gameConfig.paymentMode
        set(value) { gameConfig.paymentMode = value }
    var logMode: AviaPaymentLogMode
        get() = gameConfig.logMode
        set(value) { gameConfig.logMode = value }
    var countryCode: String
        get() = gameConfig.countryCode
        set(value) { gameConfig.countryCode = value }
    var currencyCode: String
        get() = gameConfig.currencyCode
        set(value) { gameConfig.currencyCode = value }
    var lang: String
        get() = gameConfig.lang
        set(value) { gameConfig.lang = value }
    var hotVersion: String
        get() = gameConfig.hotVersion
        set(value) { gameConfig.hotVersion = value }
}
