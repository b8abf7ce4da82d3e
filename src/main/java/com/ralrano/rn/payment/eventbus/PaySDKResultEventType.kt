/*
 * Closed set of non-success outcomes: ERROR or CANCEL.
 */
package com.ralrano.rn.payment.eventbus

enum class PaySDKResultEventType {
    ERROR,
    CANCEL
}
