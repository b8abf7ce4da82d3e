/* Stand-ins for Braintree's PayPal payment intent and user action (payment SDK, not rebuilt). */
package com.braintreepayments.api.paypal

/** The payment intent. */
enum class PayPalPaymentIntent { SALE }

/** The approval page's button. */
enum class PayPalPaymentUserAction { USER_ACTION_DEFAULT }
