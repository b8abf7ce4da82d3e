/*
 * Lists three country codes, each carrying its string form as a StringValueEnum.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class CountryCode(override val value: String) : StringEnumTypeAdapterFactory.StringValueEnum {
    US("US"), GB("GB"), DE("DE")
}
