/*
 * Turns one discount plan into screen values: fields copied from the plan, a countdown end time,
 * and DiscountPlanProduct values for its 12-month and 1-month products posted to two LiveData.
 * Those products are built during construction and rebuilt whenever updateProducts merges fresh
 * billing data into them. Prices go through templates where "##" marks the price, and the button
 * shows a per-month amount.
 */
package app.discount

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import billing.ProductInfo
import jd.TimestampSync
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.vip.discount.JTDiscountPlanInfo
import com.zenrimex.cyvabex.vip.discount.JTDiscountPlanProductInfo
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class DiscountViewModel(
    val planInfo: JTDiscountPlanInfo,
) : ViewModel() {

    companion object {
        private fun createPriceFormatter(): DecimalFormat {
            return DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))
        }
    }

    /**
     * Must stay declared above yearlyProduct and monthlyProduct, whose initializers call
     * buildProduct; declared after them, the lazy holder would not exist yet during construction.
     */
    private val priceFormatter by lazy { createPriceFormatter() }

    val title = planInfo.title
    val titleColors = planInfo.titleColors
    val titleImageUrl = planInfo.titleImageUrl
    val imageUrl = planInfo.imageUrl
    val showClose = planInfo.isShowClose
    /**
     * Type of the first listed product, or null when the plan has none; planName shows the Family
     * wording only on a match.
     */
    val productType =
        planInfo.productInfos
            .firstOrNull()
            ?.productInfo
            ?.type

    val planName: String
        get() =
            if (productType == VipType.Family.type()) {
                "Premium Family"
            } else {
                "Premium"
            }

    val activityId = planInfo.activityId
    /**
     * Converts the plan's end time from seconds to milliseconds; computed once on first read, so
     * it does not follow later changes in the countdown condition.
     */
    val countdownEndMillis: Long? by lazy { if (isCountdownValid()) planInfo.endTime!! * 1000 else null }

    /**
     * Declared before the product properties below, whose initializers set these values during
     * construction; setting value requires the main thread.
     */
    val yearlyPlanLiveData = MutableLiveData<DiscountPlanProduct>()
    val monthlyPlanLiveData = MutableLiveData<DiscountPlanProduct>()

    /**
     * First product lasting 12 months, or null when there is none, in which case
     * yearlyPlanLiveData stays empty.
     */
    val yearlyProduct =
        planInfo.productInfos.firstOrNull { it.productInfo.months == 12 }?.also {
            yearlyPlanLiveData.value = buildProduct(it)
        }

    val monthlyProduct =
        planInfo.productInfos.firstOrNull { it.productInfo.months == 1 }?.also {
            monthlyPlanLiveData.value = buildProduct(it)
        }

    // The same values in the call forms that the second discount layout (DiscountPlanAFragment)
    // uses; their JVM names stay apart from the properties' own getters.
    val isShowClose: Boolean get() = showClose

    @JvmName("yearlyPlanLiveDataOf")
    fun getYearlyPlanLiveData() = yearlyPlanLiveData

    @JvmName("monthlyPlanLiveDataOf")
    fun getMonthlyPlanLiveData() = monthlyPlanLiveData

    @JvmName("yearlyProductOf")
    fun getYearlyProduct() = yearlyProduct

    @JvmName("monthlyProductOf")
    fun getMonthlyProduct() = monthlyProduct

    @JvmName("activityIdOf")
    fun getActivityId() = activityId

    private fun isCountdownValid(): Boolean {
        val days = planInfo.timingDays
        val endTime = planInfo.endTime

        // The countdown shows only when the time left before endTime is under timingDays days:
        // with 3 days and 50 hours left it is shown, with 80 hours it is not; an end time already
        // passed also gives true.
        return days != null &&
            endTime != null &&
            endTime * 1000 - TimestampSync.instance.currentServerTime < days * 24 * 3600_000L
    }

    /**
     * Applies a price template to a price string.
     * If the template is empty, it returns the price.
     * If the template contains "##", it replaces "##" with the price.
     * Otherwise, it returns the template as is.
     */
    private fun applyPrice(
        template: String,
        price: String,
    ): String {
        return when {
            template.isEmpty() -> price
            template.contains("##") -> template.replace("##", price)
            else -> template
        }
    }

    private fun formatPrice(
        btnText: String,
        currency: String,
        amountMicros: Long,
        months: Int,
    ): String {
        val priceValue = amountMicros / 1000000.0 / months
        val formatPrice = priceFormatter.format(priceValue).toDouble()
        val format =
            NumberFormat.getCurrencyInstance().apply {
                this.currency = Currency.getInstance(currency)
            }

        return applyPrice(btnText, format.format(formatPrice))
    }

    private fun calculateSavePercent(
        avgMonthMicros: Long,
        salePrice: Long,
        buyMonth: Int,
    ): Int {
        // Percentage saved, truncated by integer division: 10,000,000 against 7,490,000 gives 25;
        // buyMonth only acts as a guard.
        return if (buyMonth > 0 && salePrice > 0) {
            ((avgMonthMicros - salePrice) * 100 / avgMonthMicros).toInt()
        } else {
            0
        }
    }

    fun updateProducts(productsInfoById: Map<String, ProductInfo>) {
        // Only the map's values are read; each updates at most one plan product, the yearly one
        // checked first, and unmatched ids are ignored.
        productsInfoById.values.forEach { newProductInfo ->
            val productId = newProductInfo.productId

            yearlyProduct?.let { planProduct ->
                if (productId == planProduct.productInfo.productId) {
                    PurchaseFlow.applyProductUpdate(planProduct.productInfo, newProductInfo)
                    yearlyPlanLiveData.value = buildProduct(planProduct)
                    return@forEach
                }
            }

            monthlyProduct?.let { planProduct ->
                if (productId == planProduct.productInfo.productId) {
                    PurchaseFlow.applyProductUpdate(planProduct.productInfo, newProductInfo)
                    monthlyPlanLiveData.value = buildProduct(planProduct)
                    return@forEach
                }
            }
        }
    }

    private fun buildProduct(planProduct: JTDiscountPlanProductInfo): DiscountPlanProduct {
        val product = planProduct.productInfo
        // Offer and original prices fill the product's title and subtitle templates, while the
        // button text uses the plan's template with the per-month effective amount.
        return DiscountPlanProduct(
            productId = product.productId,
            offerPrice = applyPrice(planProduct.title, PurchaseFlow.getEffectivePrice(product)),
            originalPrice = applyPrice(planProduct.subtitle, product.price),
            savePercent =
                calculateSavePercent(
                    product.amountMicros,
                    product.offerAmountMicros,
                    product.sale,
                ),
            btnText =
                formatPrice(
                    btnText = planInfo.btnText,
                    currency = PurchaseFlow.getEffectiveCurrencyCode(product),
                    amountMicros = PurchaseFlow.getEffectiveAmountMicros(product),
                    months = product.months,
                ),
        )
    }
}
