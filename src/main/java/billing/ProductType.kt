package billing

/**
 * The two kinds of store product: a subscription or a one-time (in-app) product.
 */
enum class ProductType {
    Subs,
    Inapp,
}
