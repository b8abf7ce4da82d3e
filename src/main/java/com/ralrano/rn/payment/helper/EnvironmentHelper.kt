package com.ralrano.rn.payment.helper

import com.ralrano.rn.payment.api.enums.AviaPaymentEnvironment

object EnvironmentHelper {
    /** The environment's name in bundle update addresses. */
    fun getEnv(): String = when (GameConfigHelper.gameConfig.paymentMode) {
        AviaPaymentEnvironment.AviaPaymentEnvironmentTest -> "test"
        AviaPaymentEnvironment.AviaPaymentEnvironmentSandbox -> "sandbox"
        AviaPaymentEnvironment.AviaPaymentEnvironmentStaging -> "staging"
        AviaPaymentEnvironment.AviaPaymentEnvironmentProd -> "prod"
    }
}
