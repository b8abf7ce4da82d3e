/*
 * Badge kinds for add-more products, each mapped to an int value from 0 to 2.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import com.ralrano.rn.payment.api.enums.IntEnumTypeAdapterFactory

@Keep
enum class AviaPaymentAddMoreBadgeType(override val value: Int) :
    IntEnumTypeAdapterFactory.IntValueEnum {
    None(0), BestOffer(1), Popular(2)
}
