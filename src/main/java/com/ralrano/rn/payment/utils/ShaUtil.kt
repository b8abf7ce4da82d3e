package com.ralrano.rn.payment.utils

import java.security.MessageDigest

object ShaUtil {
    /** The SHA-256 digest of the text, in lowercase hex. */
    fun shaEncode(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
