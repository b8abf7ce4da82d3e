/*
 * An asset whose type is fixed to CURRENT_BALANCE, with all remaining fields passed unchanged to
 * the base asset constructor.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentCurrentBalanceAsset(
    assetID: String,
    title: String,
    value: String,
    iconPath: String?,
    notice: AviaPaymentAssetNotice?
) : AviaPaymentAsset(
    assetID = assetID,
    title = title,
    value = value,
    iconPath = iconPath,
    type = AviaPaymentAssetType.CURRENT_BALANCE,
    notice = notice
)
