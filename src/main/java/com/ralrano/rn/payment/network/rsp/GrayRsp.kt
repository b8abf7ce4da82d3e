/*
 * Holds a hit group and message; Native is kept when parsed JSON omits hitGroup, and each group
 * exposes a string value.
 */
package com.ralrano.rn.payment.network.rsp

import androidx.annotation.Keep
import com.ralrano.rn.payment.api.enums.StringEnumTypeAdapterFactory

class GrayRsp {
    var hitGroup: CASHDESK= CASHDESK.Native
    var hitMessage: String = ""

    @Keep
    enum class CASHDESK(override val value: String) : StringEnumTypeAdapterFactory.StringValueEnum {
        RN("RN_CASHDESK"),
        Native("CASHDESK");
    }
}
