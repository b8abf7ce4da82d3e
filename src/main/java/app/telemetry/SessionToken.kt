package app.telemetry

data class SessionToken(
    val userId: String? = null,
    val authToken: String? = null,
    val exceptionCodes: Map<ExceptionContext, ExceptionStatus> = mapOf()
) {
    // Joins the user id, auth token and exception codes into one key, skipping missing parts
    fun buildKey(): String {
        // Null parts are dropped, and an empty map adds nothing. For example, userId "u",
        // authToken "t" and no codes give "u_t".
        return listOfNotNull(
            userId,
            authToken,
            exceptionCodes.entries.joinToString("_") { "${it.key}${it.value}" }.takeIf { it.isNotEmpty() }
        ).joinToString("_")
    }

    // Add or update an exception code in the map
    fun withExceptionCode(context: ExceptionContext, status: ExceptionStatus): SessionToken {
        // A repeated context replaces its earlier status. The original token is left unchanged.
        return copy(exceptionCodes = this.exceptionCodes + (context to status))
    }

    companion object {
        /** The running session's token. */
        @Volatile
        var info = SessionToken()

        fun getInstance() = this

        fun update(token: SessionToken): SessionToken = token.also { info = it }
    }
}
