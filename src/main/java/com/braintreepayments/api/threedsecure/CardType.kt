/*
 * Names credit or debit cards, each carrying an internal lowercase string form.
 */
package com.braintreepayments.api.threedsecure

enum class CardType(internal val stringValue: String) {
    CREDIT("credit"),
    DEBIT("debit")
}
