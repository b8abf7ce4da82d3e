/*
 * Pairs an icon path with a message, attached to an asset as its notice.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AviaPaymentAssetNotice(
    val iconPath: String,
    val message: String
) : Serializable
