/*
 * Holds one store product's base price, plus mutable offer price and free-trial fields that
 * default to empty strings, zero and false.
 */
package billing

class ProductInfo(
    val productType: ProductType,
    val productId: String,
    val formattedPrice: String,
    val amountMicros: Long = 0,
    val currencyCode: String = "",
    var offerFormattedPrice: String = "",
    var offerAmountMicros: Long = 0,
    var offerCurrencyCode: String = "",
    var freeTrial: Boolean = false
) {
    override fun toString(): String {
        // The output is labelled IAPProductInfo and quotes string fields but not numbers or the
        // type.
        return "IAPProductInfo(productType=$productType, productId='$productId', formattedPrice='$formattedPrice', amountMicros=$amountMicros, currencyCode='$currencyCode', offerFormattedPrice='$offerFormattedPrice', offerAmountMicros=$offerAmountMicros, offerCurrencyCode='$offerCurrencyCode', freeTrial=$freeTrial)"
    }
}
