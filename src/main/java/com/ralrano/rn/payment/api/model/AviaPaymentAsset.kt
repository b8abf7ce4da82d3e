/*
 * Holds one payment asset line, with its id, title, mutable value, optional icon and notice, and
 * its type, and it is Java-serializable.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class AviaPaymentAsset(
    val assetID: String,
    val title: String,
    var value: String,
    val iconPath: String?,
    val type: AviaPaymentAssetType,
    val notice: AviaPaymentAssetNotice?,
) : Serializable {

    /**
     * Always builds a plain AviaPaymentAsset, so a subclass's extra fields, such as gift items,
     * are not carried over, and the notice is shared rather than copied.
     */
    fun copy(): AviaPaymentAsset {
        return AviaPaymentAsset(
            assetID = assetID,
            title = title,
            value = value,
            iconPath = iconPath,
            type = type,
            notice = notice,
        )
    }

}
