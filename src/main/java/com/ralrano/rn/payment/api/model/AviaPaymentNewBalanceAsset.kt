/*
 * Asset subclass that always passes NEW_BALANCE as its type and forwards the other arguments
 * unchanged.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentNewBalanceAsset(
    assetID: String,
    title: String,
    value: String,
    iconPath: String?,
    notice: AviaPaymentAssetNotice?
) : AviaPaymentAsset(
    assetID, title, value, iconPath,
    AviaPaymentAssetType.NEW_BALANCE, notice
)
