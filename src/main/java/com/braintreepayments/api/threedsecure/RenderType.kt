/*
 * Selects native, HTML or both renderings, as plain constants without values.
 */
package com.braintreepayments.api.threedsecure

enum class RenderType {
    NATIVE,
    HTML,
    BOTH
}
