package com.ralrano.rn.payment.network

/** The payment server's answer: code 200 and its data, or an error code and message. */
class ApiResponse<T>(val code: Int, val message: String?, val traceId: String?, val data: T?)
