/*
 * Enumerates five button types, from verify through resend, as plain constants.
 */
package com.braintreepayments.api.threedsecure

enum class ButtonType {
    BUTTON_TYPE_VERIFY,
    BUTTON_TYPE_CONTINUE,
    BUTTON_TYPE_NEXT,
    BUTTON_TYPE_CANCEL,
    BUTTON_TYPE_RESEND
}
