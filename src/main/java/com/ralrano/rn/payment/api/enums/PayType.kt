/*
 * Four payment operation kinds, handled by their enum names.
 */
package com.ralrano.rn.payment.api.enums

import androidx.annotation.Keep

@Keep
enum class PayType {
    PAY_IN, PAY_OUT, RISK, KYC
}
