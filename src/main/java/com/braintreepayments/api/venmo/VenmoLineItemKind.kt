/*
 * Defines exactly two line-item kinds as constants: CREDIT and DEBIT.
 */
package com.braintreepayments.api.venmo

enum class VenmoLineItemKind {
    CREDIT,
    DEBIT,
}
