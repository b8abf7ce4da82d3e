/*
 * Open, Serializable base for products: amount, optional product and activity IDs, and assets.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
open class AviaPaymentProduct(
    open var amount: String,
    open val productID: String?,
    open val activityID: String?,
    open val assets: List<AviaPaymentAsset>
): Serializable
