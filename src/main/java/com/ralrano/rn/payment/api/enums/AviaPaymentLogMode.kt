package com.ralrano.rn.payment.api.enums

/**
 * 日志模式
 */
enum class AviaPaymentLogMode {
    /**
     * start() copies the configured mode unchanged into GameConfigHelper.logMode.
     */
    RELEASE,    // 发布环境
    DEBUG,      // 调试环境
}
