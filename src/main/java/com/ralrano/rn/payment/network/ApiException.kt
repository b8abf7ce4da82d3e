package com.ralrano.rn.payment.network

/** An error answer of the payment server. */
class ApiException(val code: Int, message: String?, val traceId: String?) : Exception(message)
