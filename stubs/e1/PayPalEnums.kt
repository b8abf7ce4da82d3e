/* Stand-ins for Braintree's PayPal payment intent and user action (payment SDK, not rebuilt), under the names the app's code imports. */
package e1

/** The payment intent. */
enum class u_2 { SALE }

/** The approval page's button. */
enum class v_2 { USER_ACTION_DEFAULT }
