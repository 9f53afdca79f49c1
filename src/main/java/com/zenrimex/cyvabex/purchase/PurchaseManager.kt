package com.zenrimex.cyvabex.purchase

import app.config.ConfigManager
import androidx.lifecycle.ProcessLifecycleOwner
import billing.BillingService
import billing.ProductType
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.helpers.JusHelper
import com.zenrimex.cyvabex.profile.JTProfileManager

/**
 * Where the purchase screens get the store and the catalog of products they sell. The store's
 * billing service exists only where the store app is installed; without it the purchase flow
 * falls back to web pay, when that is switched on.
 */
object PurchaseManager {

    private var service: BillingService? = null

    private var catalog: ProductCatalog? = null

    @Synchronized
    @JvmStatic
    fun getBillingService(): BillingService? {
        return service ?: JusHelper.getInstance().getIAPManager(JTApp.context)?.also {
            service = it
            syncPrices(it)
        }
    }

    /**
     * Asks the store for the price of each product of the catalog; a product that the store
     * prices keeps the amounts it gives (the purchase screens compare plans by them).
     */
    private fun syncPrices(billing: BillingService) {
        for (product in getProductCatalog().all) {
            val type = if (product.isSubscription) ProductType.Subs else ProductType.Inapp
            billing.queryProductDetails(type, listOf(product.productId), ProcessLifecycleOwner.get()) { map ->
                map?.get(product.productId)?.let { PurchaseFlow.applyProductDetails(product, it) }
            }
        }
    }

    /** [getBillingService] under the names that other callers use. */
    fun currentService(): BillingService? = getBillingService()

    fun currentBillingService(): BillingService? = getBillingService()

    fun getBilling(): BillingService? = getBillingService()

    fun purchaseSource(): BillingService? = getBillingService()

    /**
     * The products on sale; the store gives their prices later.
     */
    @JvmStatic
    @Synchronized
    fun getProductCatalog(): ProductCatalog {
        return catalog ?: ProductCatalog(defaultProducts()).also { catalog = it }
    }

    /** [getProductCatalog] under the names that other callers use. */
    fun getProductConfig(): ProductCatalog = getProductCatalog()

    fun getProductStore(): ProductCatalog = getProductCatalog()

    /**
     * Web pay for a product, offered only while the online config's "h5Pay" switch is on.
     */
    @JvmStatic
    fun h5PayInfo(product: JTIAPProductInfo): H5PayInfo? {
        if (!ConfigManager.getBoolean("h5Pay", false)) return null
        return H5PayInfo(
            H5PayInfo.Product(
                product.productId,
                product.type,
                product.isSubscription.toString(),
                product.price,
                product.amountMicros,
                product.currencyCode,
            ),
            JTProfileManager.getInstance().userId,
        )
    }

    /**
     * The products that the purchase screens look up: each VIP plan's 12- and 1-month subscription
     * and one-time plan (VipPurchaseSupportFragment), the discounted yearly Premium subscription
     * (DiscountPurchaseFragment), the out-call packs that OutCallVipFragment lists, and the US
     * number (SecondPhonePurchaseNumberNavFragment). No file holds the store's ids or a trial's
     * length: each id is made from the product's type and months, and the store gives the prices.
     */
    private fun defaultProducts(): List<JTIAPProductInfo> {
        val products = ArrayList<JTIAPProductInfo>()
        for (type in listOf(VipType.Premium, VipType.Family)) {
            for (months in listOf(1, 12)) {
                products += JTIAPProductInfo("${type.value}_sub_$months", type.value, months, isSubscription = true)
                products += JTIAPProductInfo("${type.value}_inapp_$months", type.value, months)
            }
        }
        products += JTIAPProductInfo("premium_sub_12_discount", VipType.Premium.value, 12, isSubscription = true, isDiscount = true)
        for (type in VipType.entries.filter { it.value.startsWith("outCall") && it != VipType.OutCall1000 && it != VipType.OutCallFreeTime }) {
            products += JTIAPProductInfo(type.value.lowercase(), type.value, 1)
        }
        products += JTIAPProductInfo("cyvabexnumber_us", "cyvabexNumber_us", 1, isSubscription = true)
        return products
    }

    class ProductCatalog(val all: List<JTIAPProductInfo>) {
        /**
         * The products on sale: a one-time VIP plan only once the store has priced it (the purchase
         * screen offers one-time plans only when it finds them, and compares plans by their amounts).
         */
        fun getProducts(): List<JTIAPProductInfo> = all.filter {
            it.isSubscription || !it.amountMicrosNotSynced || it.type != VipType.Premium.value && it.type != VipType.Family.value
        }
    }
}
