/*
 * Enumerates five challenge types as constants with no attached data.
 */
package com.braintreepayments.api.threedsecure

enum class ChallengeType {
    OTP,
    SINGLE_SELECT,
    MULTI_SELECT,
    OOB,
    RENDER_HTML
}
