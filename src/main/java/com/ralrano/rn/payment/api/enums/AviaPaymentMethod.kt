/*
 * Integer-coded payment methods. Declaration order doesn't follow the codes; fromValue matches
 * value, so 12 gives GOOGLE_PAY and 5 gives NO_SUPPORT.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * 支付方法
 * */
@Keep
enum class AviaPaymentMethod(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NO_SUPPORT(-1),         // 当前Apk不支持
    PCC(3),                 // pcc
    VENMO(4),               // venmo
    PAYPAL(2),              // paypal
    GOOGLE_PAY(12);         // googlePay

    companion object {
        fun fromValue(value: Int): AviaPaymentMethod =
            values().find { it.value == value } ?: NO_SUPPORT
    }
}
