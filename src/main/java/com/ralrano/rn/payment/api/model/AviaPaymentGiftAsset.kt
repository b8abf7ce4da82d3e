/*
 * A gift asset that lists its items in a mutable list, while its base value is always empty, its
 * icon null and its type GIFT.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
class AviaPaymentGiftAsset(
    assetID: String,
    title: String,
    notice: AviaPaymentAssetNotice?,
    val items: ArrayList<AviaPaymentAssetItem>
) : AviaPaymentAsset(
    assetID = assetID,
    title = title,
    value = "",
    iconPath = null,
    type = AviaPaymentAssetType.GIFT,
    notice = notice
)
