/*
 * Enumerates six delivery methods, from same-day shipping to ship-to-store.
 */
package com.braintreepayments.api.threedsecure

enum class DeliveryMethod {
    SAME_DAY,
    EXPEDITED,
    PRIORITY,
    GROUND,
    ELECTRONIC_DELIVERY,
    SHIP_TO_STORE
}
