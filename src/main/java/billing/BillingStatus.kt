package billing

/**
 * Outcome of a store request, as BillingService reports it to its callers.
 */
enum class BillingStatus {
    Ok,
    NotConnected,
    UserCanceled,
    ItemAlreadyOwned,
    ItemNotOwned,
    NoValidProductDetail,
    Unavailable,
    Unknown,
}
