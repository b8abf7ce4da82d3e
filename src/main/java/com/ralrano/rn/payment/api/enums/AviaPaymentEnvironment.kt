/*
 * Associates each payment environment with its server URL. AviaPaymentManager.start groups Test
 * with Sandbox, and Staging with Prod, when it picks an org id.
 */
package com.ralrano.rn.payment.api.enums

enum class AviaPaymentEnvironment(val serverUrl: String) {
    /**
     * 测试环境
     */
    AviaPaymentEnvironmentTest(
        "https://test-payments.example"
    ),

    /**
     * 沙盒环境
     */
    AviaPaymentEnvironmentSandbox(
        "https://sandbox-payments.example"
    ),

    /**
     * 发布前灰度环境
     */
    AviaPaymentEnvironmentStaging(
        "https://staging-payments.example"
    ),

    /**
     * 线上环境
     */
    AviaPaymentEnvironmentProd(
        "https://payments.example"
    )
}
