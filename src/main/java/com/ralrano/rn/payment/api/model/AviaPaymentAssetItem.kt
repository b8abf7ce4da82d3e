/*
 * One named entry inside an asset, with an optional icon and a mutable value.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AviaPaymentAssetItem(
    val title: String,
    val itemID: String,
    val iconPath: String?,
    var value: String
) : Serializable
