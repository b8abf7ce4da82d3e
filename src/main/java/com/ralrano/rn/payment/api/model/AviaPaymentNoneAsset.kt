package com.ralrano.rn.payment.api.model

import androidx.annotation.Keep

/** An asset of a type this SDK does not know. */
@Keep
class AviaPaymentNoneAsset : AviaPaymentAsset("", "", "", null, AviaPaymentAssetType.NONE, null)
