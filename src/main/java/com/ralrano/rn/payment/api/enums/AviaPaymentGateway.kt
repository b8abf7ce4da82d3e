/*
 * Integer-coded payment gateways. fromValue matches on value, so an unknown code such as 5000
 * becomes NO_SUPPORT.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

/**
 * 支付网关
 * */
@Keep
enum class AviaPaymentGateway(override val value: Int) : IntEnumTypeAdapterFactory.IntValueEnum {
    NO_SUPPORT(-1),         // 当前Apk不支持
    UT(6000),
    EE(3000),
    AY(9000),
    EN(7000),
    CHECKOUT(8000);         // Checkout 通道

    companion object {
        fun fromValue(value: Int): AviaPaymentGateway =
            values().find { it.value == value } ?: NO_SUPPORT
    }
}
