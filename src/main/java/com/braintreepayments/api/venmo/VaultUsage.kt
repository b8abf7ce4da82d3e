package com.braintreepayments.api.venmo

/**
 * Declaration order sets ordinal values, so reordering changes ordinal() and comparisons.
 */
enum class VaultUsage {
    SINGLE_USE,
    MULTI_USE,
}
