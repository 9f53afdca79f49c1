package billing

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

abstract class BillingService  {
    /**
     * connect to the billing service
     */
    abstract fun connect(ownerLifecycle: LifecycleOwner, callback: (String?)->Unit)

    /**
     * query product details
     */
    abstract fun queryProductDetails(
        productType: ProductType,
        productList: List<String>,
        ownerLifecycle: LifecycleOwner,
        callback: (Map<String, ProductInfo>?) -> Unit
    )

    /**
     * query purchase
     * @param productType: optional, defaults to null
     * @param ownerLifecycle: lifecycle owner to bind to
     * @param callback: callback to get purchase result
     */
    abstract fun queryPurchase(
        productType: ProductType? = null,
        ownerLifecycle: LifecycleOwner = ProcessLifecycleOwner.get(),
        callback: (Map<String, PurchaseInfo>?) -> Unit
    )

    /**
     * launch billing flow
     */
    abstract fun launchBillingFlow2(
        activity: Activity,
        userId: String,
        params: Map<String, Any>?,
        ownerLifecycle: LifecycleOwner,
        callback: (BillingStatus, PurchaseInfo?) -> Unit
    )

    /**
     * The default binds the callback to the process lifecycle, so callers without a screen need
     * not pass an owner.
     */
    abstract fun consumePurchase(
        purchase: PurchaseInfo,
        ownerLifecycle: LifecycleOwner = ProcessLifecycleOwner.get(),
        callback: (Boolean) -> Unit
    )

    abstract fun acknowledgePurchase(
        purchase: PurchaseInfo,
        ownerLifecycle: LifecycleOwner = ProcessLifecycleOwner.get(),
        callback: (Boolean) -> Unit
    )

    abstract fun getClient(): BillingPlatform

    /** The store this service sells through. */
    val store: BillingPlatform
        get() = getClient()

    val platform: BillingPlatform
        get() = getClient()

    companion object {
        /**
         * Any exception, including the one for an absent package, makes this return false instead
         * of propagating.
         */
        fun isAvailable(context: Context, packageName: String): Boolean {
            return runCatching {
                context.packageManager.getPackageInfo(packageName, 0)
                // Reached only when getPackageInfo returned without throwing; the returned info is
                // discarded.
                true
            }.getOrDefault(false)
        }
    }
}
