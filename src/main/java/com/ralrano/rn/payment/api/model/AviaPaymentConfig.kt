package com.ralrano.rn.payment.api.model

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment
import com.ralrano.rn.payment.api.enums.AviaPaymentLogMode

/** What the game starts the payment SDK with. */
class AviaPaymentConfig {
    var appID: String = ""
    var userToken: String = ""
    var sourceFlag: String = ""
    var environment: AviaPaymentEnvironment = AviaPaymentEnvironment.AviaPaymentEnvironmentProd
    var logMode: AviaPaymentLogMode = AviaPaymentLogMode.RELEASE
    var delegate: AviaPaymentProtocol? = null
    var accessKey: String = ""
    var secretKey: String = ""
}
