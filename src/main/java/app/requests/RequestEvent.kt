package app.requests

/**
 * A fire-and-forget GET of an analytics URL.
 */
class RequestEvent(val url: String, val timeout: Int)
