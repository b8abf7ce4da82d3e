/*
 * Extends the base payment product with a selection flag, an optional over-rate string and a
 * mutable badge type, while the base fields pass straight through.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

@Keep
class AviaPaymentAddMoreProduct(
    amount: String,
    description: String?,
    note: String?,
    assets: List<AviaPaymentAsset>,
    var selected: Boolean,
    val overRate: String?,
    var badgeType: AviaPaymentAddMoreBadgeType
) : AviaPaymentProduct(
    amount,
    description,
    note,
    assets
)
