/*
 * Holds one purchase record, where the product type and account id may be null.
 */
package billing

class PurchaseInfo(
    val productType: ProductType?,
    val productId: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long,
    val autoRenewing: Boolean,
    val acknowledged: Boolean,
    val accountId: String?
) {
    override fun toString(): String {
        // The label reads IAPPurchaseInfo, and the purchase token appears in full in the output.
        return "IAPPurchaseInfo(productType=$productType, productId='$productId', orderId='$orderId', purchaseToken='$purchaseToken', purchaseTime=$purchaseTime, autoRenewing=$autoRenewing, acknowledged=$acknowledged, accountId=$accountId)"
    }
}
