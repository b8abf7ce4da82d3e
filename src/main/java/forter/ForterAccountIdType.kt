package forter

/** The kind of an account id the game gives the device-risk SDK. */
enum class ForterAccountIdType {
    MERCHANT_ACCOUNT_ID,
    FACEBOOK_ID,
    GOOGLE_ID,
    TWITTER_ID,
    OTHER,
}
