package billing

/**
 * The store a BillingService talks to.
 */
enum class BillingPlatform {
    GooglePlay,
    Amazon,
}
