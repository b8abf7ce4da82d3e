/*
 * Supported currency codes with their string values, a display symbol and a lookup by string.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class CurrencyCode(override val value: String) : StringEnumTypeAdapterFactory.StringValueEnum {
    USD("USD"), GBP("GBP"), CAD("CAD"), AUD("AUD"), EUR("EUR");

   /**
    * CAD and AUD fall through to the dollar sign, as USD does.
    */
   val currencySymbol get() = when (this) {
        CurrencyCode.GBP -> "£"
        CurrencyCode.EUR -> "€"
        else -> "$"
    }

    companion object {
        /**
         * An unmatched string falls back to USD, so "JPY" yields USD.
         */
        fun fromValue(value: String) = values().firstOrNull { it.value == value } ?: USD
    }

}
