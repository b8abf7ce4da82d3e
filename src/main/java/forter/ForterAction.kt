package forter

/** TEMP */
enum class ForterAction {
    ACCOUNT_ID_ADDED,
}
