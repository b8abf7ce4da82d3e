package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * 自定义事件
 */
@Keep
enum class AviaPaymentCustomEventType {
    None,   // 无自定义事件
    AddMore // 点击 Add More
}
