/*
 * Has no integer codes, unlike the gateway and method enums.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * 支付类型
 */
@Keep
enum class AviaPaymentType {
    Normal, // 普通的支付方法
    Fast    // 利用快捷方式支付
}
