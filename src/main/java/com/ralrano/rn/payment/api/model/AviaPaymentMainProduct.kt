/*
 * Product with an optional list of add-on products, serialized as JSON.
 */
package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

import com.ralrano.rn.payment.utils.GsonUtil

@Keep
class AviaPaymentMainProduct(
    amount: String,
    productId: String?,
    activityId: String?,
    assets: List<AviaPaymentAsset>,
    var addMoreProducts: List<AviaPaymentAddMoreProduct>?
) : AviaPaymentProduct(amount, productId, activityId, assets) {

    /**
     * The output includes the inherited fields along with addMoreProducts.
     */
    fun toJson(): String {
        return GsonUtil.toJson(this)
    }
}
