package com.ralrano.rn.payment.eventbus

/** Asks the cashier page to close. */
class FinishActivityEvent
