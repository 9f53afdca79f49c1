/*
 * Runs one product purchase and returns it as an Observable of PurchaseInfo. startPurchase takes
 * the store billing flow when a BillingService is given, else the H5 payment when PurchaseManager
 * has pay info, else fails with code -116. The store path recovers an already-owned item by
 * querying existing purchases, and a missing product detail by refreshing details and launching
 * once more. Failures other than cancel are logged, and every attempt is tracked through
 * PayTracker. The remaining helpers derive price, amount and currency from offer or base fields,
 * copy store details in, and map BillingStatus to error codes.
 */
@file:JvmName("PurchaseUtils")

package com.zenrimex.cyvabex.purchase

import account.store.AppSettings
import app.analytics.events.PayTracker
import app.util2.LogUtil
import app.vip.H5PurchaseHelper
import billing.BillingPlatform
import billing.BillingService
import billing.BillingStatus
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import jd.TimestampSync

/**
 * Adds tracking only, and items and errors pass through unchanged. The click event is sent when
 * the flow is subscribed, once per subscription.
 */
private fun Observable<PurchaseInfo>.reportPurchaseResult(
    eventType: String,
    from: String,
    productInfo: JTIAPProductInfo,
    billingService: BillingService?,
): Observable<PurchaseInfo> {
    return doOnNext {
        PayTracker.payOk(
            eventType,
            "purchase",
            from,
            productInfo.productId,
            productInfo.currencyCode,
            productInfo.amountMicros,
            billingService?.store?.storeName,
        )
    }.doOnError {
        // The reason code picks the event: -157 is tracked as a cancel, and any other code as a
        // failure with its described reason.
        val err = it as JTException
        when (err.reason) {
            // -157: user canceled
            -157 ->
                PayTracker.payCancel(eventType, "purchase", from, productInfo.productId)

            else ->
                PayTracker.payFail(
                    eventType,
                    "purchase",
                    from,
                    productInfo.productId,
                    JTException.describe(err.reason, err.message),
                )
        }
    }.doOnSubscribe {
        PayTracker.payClick(eventType, "purchase", from, productInfo.productId)
    }
}

/**
 * Wraps the callback-based store flow in an Observable, so each subscription launches the billing
 * flow afresh. The account id map is passed only when a user is logged in; otherwise the store
 * gets null.
 */
private fun PurchaseView.queryBillingPurchase(
    service: BillingService,
    productInfo: JTIAPProductInfo,
): Observable<PurchaseInfo> {
    return Observable.create<PurchaseInfo> { emitter ->
        val accountId = if (AppSettings.getLoggedUser().isNotEmpty()) {
            mapOf("accountId" to JTProfileManager.getInstance().uuid)
        } else {
            null
        }

        service.launchBillingFlow2(
            getHostActivity(),
            productInfo.productId,
            accountId,
            getLifecycleOwner(),
        ) { code: BillingStatus, purchaseInfo: PurchaseInfo? ->
            when (code) {
                BillingStatus.Ok -> {
                    emitter.onNext(purchaseInfo!!)
                    emitter.onComplete()
                }

                BillingStatus.ItemAlreadyOwned -> {
                    // Loading stays visible until emitExistingPurchase hides it once the query
                    // answers.
                    showLoading()
                    service.queryPurchase(productInfo.toProductType(), getLifecycleOwner()) {
                        emitExistingPurchase(emitter, code, productInfo, it)
                    }
                }

                // Product details were missing, so they are fetched, handed to onProductsUpdated,
                // and the flow is launched a second time. That retry settles through
                // emitPurchaseResult with no further recovery, so it cannot loop.
                BillingStatus.NoValidProductDetail -> {
                    showLoading()
                    service.queryProductDetails(
                        productInfo.toProductType(),
                        listOf(productInfo.productId),
                        getLifecycleOwner(),
                    ) { queryPurchases ->
                        hideLoading()

                        // A null detail result ends the flow with the original
                        // NoValidProductDetail error (-160).
                        if (queryPurchases == null) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(code.toException())
                            }
                            return@queryProductDetails
                        }

                        onProductsUpdated(queryPurchases)
                        service.launchBillingFlow2(
                            getHostActivity(),
                            productInfo.productId,
                            accountId,
                            getLifecycleOwner(),
                        ) { retryCode, retryPurchaseInfo ->
                            emitPurchaseResult(emitter, retryCode, retryPurchaseInfo)
                        }
                    }
                }

                else -> {
                    // Checking isDisposed keeps a late error from reaching a subscriber that has
                    // already gone, which RxJava would otherwise route to its global error
                    // handler.
                    if (!emitter.isDisposed()) {
                        emitter.onError(code.toException())
                    }
                }
            }
        }
    }.doOnError {
        (it as Throwable).reportPurchaseFailure()
    }
}

/**
 * A user cancel still reaches the trackers but is kept out of the error log.
 */
private fun Throwable.reportPurchaseFailure() {
    val err = this as JTException
    // -157: user canceled
    if (err.reason != -157) {
        LogUtil.error("purchase_fail:${err.message}", "purchase_fail")
    }
}

/**
 * The flag is text: only the exact value "true" gives Subs, and any other value gives Inapp.
 */
fun H5PayInfo.toSubscriptionType(): ProductType {
    return if ("true" == product.isSubscription) {
        ProductType.Subs
    } else {
        ProductType.Inapp
    }
}

/**
 * Uses the host fragment when there is one, else the activity. Each H5 result becomes a
 * PurchaseInfo stamped with the server-synced time and the current profile uuid, and marked
 * neither acknowledged nor auto-renewing; productId, orderId and token must be present.
 */
private fun PurchaseView.queryH5Purchase(payInfo: H5PayInfo): Observable<PurchaseInfo> {
    val helper = getHostFragment()?.let { H5PurchaseHelper(it) }
        ?: H5PurchaseHelper(getHostActivity())

    return helper.pay(payInfo)
        .map { result ->
            PurchaseInfo(
                productType = payInfo.toSubscriptionType(),
                productId = result.productId!!,
                orderId = result.orderId!!,
                purchaseToken = result.token!!,
                purchaseTime = TimestampSync.getServerTime2(),
                autoRenewing = false,
                acknowledged = false,
                accountId = JTProfileManager.getInstance().uuid,
            )
        }
        .doOnError {
            (it as Throwable).reportPurchaseFailure()
        }
}

/**
 * Source order is store billing, then H5, then an error with code -116. Tracking wraps whichever
 * source is chosen, so the -116 case also sends a click and a failure event.
 */
fun startPurchase(
    billingService: BillingService?,
    uiObject: PurchaseView,
    productInfo: JTIAPProductInfo,
    from: String,
): Observable<PurchaseInfo> {
    val eventType = VipType.fromValue(productInfo.type)
    return (billingService?.let { service ->
        uiObject.queryBillingPurchase(service, productInfo)
    } ?: PurchaseManager.h5PayInfo(productInfo)?.let { h5PayInfo ->
        uiObject.queryH5Purchase(h5PayInfo)
    } ?: Observable.error(JTException(-116, "purchase not support")))
        .reportPurchaseResult(eventType, from, productInfo, billingService)
}

/**
 * The offer amount wins only when positive: offer 0 with base 4990000 gives 4990000, while offer
 * 2990000 gives 2990000.
 */
val JTIAPProductInfo.effectiveAmountMicros: Long
    get() {
        return if (offerAmountMicros > 0) {
            offerAmountMicros
        } else {
            amountMicros
        }
    }

fun JTIAPProductInfo.toProductType(): ProductType {
    return if (isSubscription) {
        ProductType.Subs
    } else {
        ProductType.Inapp
    }
}

/**
 * An empty offer currency falls back to the base currency code.
 */
val JTIAPProductInfo.effectiveCurrencyCode: String
    get() {
        val offerCurrencyCode = offerCurrencyCode
        if (offerCurrencyCode.isEmpty()) {
            return currencyCode
        }
        return offerCurrencyCode
    }

/**
 * An empty offer price falls back to the base formatted price.
 */
val JTIAPProductInfo.effectivePrice: String
    get() {
        val offerPrice = offerPrice
        if (offerPrice.isEmpty()) {
            return price
        }
        return offerPrice
    }

/**
 * A non-positive store amount keeps the previous amount and currency and sets
 * amountMicrosNotSynced. For example, info.amountMicros of 0 leaves amountMicros unchanged. Price,
 * trial and all offer fields are copied either way, so an offer amount of 0 makes
 * effectiveAmountMicros fall back to the base amount.
 */
fun JTIAPProductInfo.applyProductUpdate(info: ProductInfo) {
    if (info.amountMicros > 0) {
        this.amountMicrosNotSynced = false
        this.amountMicros = info.amountMicros
        this.currencyCode = info.currencyCode

    } else {
        this.amountMicrosNotSynced = true
    }

    this.price = info.formattedPrice
    this.hasTrial = info.freeTrial
    this.offerPrice = info.offerFormattedPrice
    this.offerAmountMicros = info.offerAmountMicros
    this.offerCurrencyCode = info.offerCurrencyCode
}

/**
 * Only Amazon maps to its own store name, and every other platform reports as Google Play.
 */
val BillingPlatform.storeName: String
    get() {
        return when (this) {
            BillingPlatform.Amazon -> PurchaseStore.Amazon.value
            else -> PurchaseStore.GooglePlay.value
        }
    }

/**
 * Maps a status to the error carried downstream. For example, UserCanceled gives -157, which
 * tracking counts as a cancel and logging skips. Ok gives reason 0, and statuses not listed give
 * -161.
 */
fun BillingStatus.toException(): JTException {
    return when (this) {
        BillingStatus.Ok -> JTException(0)
        BillingStatus.NotConnected -> JTException(-156, "not connected")
        BillingStatus.UserCanceled -> JTException(-157, "user canceled")
        BillingStatus.ItemAlreadyOwned -> JTException(
            -158,
            "item already owned",
        )

        BillingStatus.ItemNotOwned -> JTException(-159, "item not owned")
        BillingStatus.NoValidProductDetail ->
            JTException(-160, "no product detail")

        else -> JTException(-161, "unavailable")
    }
}

/**
 * Settles the retry launched after a detail refresh: Ok emits and completes, and any other status
 * becomes an error, skipped if the subscriber is gone.
 */
private fun emitPurchaseResult(
    emitter: ObservableEmitter<PurchaseInfo>,
    code: BillingStatus,
    purchaseInfo: PurchaseInfo?,
) {
    if (code == BillingStatus.Ok) {
        emitter.onNext(purchaseInfo!!)
        emitter.onComplete()
        return
    }
    if (!emitter.isDisposed()) {
        emitter.onError(code.toException())
    }
}

/**
 * Handles a store report that the item is already owned. The first queried purchase whose product
 * id contains the wanted id is emitted as a success only if not yet acknowledged. Otherwise the
 * flow fails with the ItemAlreadyOwned error (-158).
 */
private fun PurchaseView.emitExistingPurchase(
    emitter: ObservableEmitter<PurchaseInfo>,
    code: BillingStatus,
    productInfo: JTIAPProductInfo,
    queryPurchases: Map<String, PurchaseInfo>?,
) {
    hideLoading()

    val restoredPurchase = queryPurchases?.values?.firstOrNull { purchase ->
        purchase.productId.contains(productInfo.productId)
    }
    if (restoredPurchase != null && !restoredPurchase.acknowledged) {
        emitter.onNext(restoredPurchase)
        emitter.onComplete()
        return
    }

    if (!emitter.isDisposed()) {
        emitter.onError(code.toException())
    }
}

/**
 * The purchase flow for callers that name it by its object; the members are the functions above,
 * some under the several names that callers use.
 */
object PurchaseFlow {

    /**
     * The fully qualified name is needed because this member has the same name and parameters, and
     * an unqualified call would resolve to itself.
     */
    fun startPurchase(billingService: BillingService?, uiObject: PurchaseView, productInfo: JTIAPProductInfo, from: String) =
        com.zenrimex.cyvabex.purchase.startPurchase(billingService, uiObject, productInfo, from)

    /**
     * purchase, launchPurchase and launch are further names for the same call.
     */
    fun purchase(billingService: BillingService?, uiObject: PurchaseView, productInfo: JTIAPProductInfo, from: String) =
        startPurchase(billingService, uiObject, productInfo, from)

    fun launchPurchase(billingService: BillingService?, uiObject: PurchaseView, productInfo: JTIAPProductInfo, from: String) =
        startPurchase(billingService, uiObject, productInfo, from)

    fun launch(billingService: BillingService?, uiObject: PurchaseView, productInfo: JTIAPProductInfo, from: String) =
        startPurchase(billingService, uiObject, productInfo, from)

    /**
     * applyDetails, updateProductInfo and applyProductDetails below do the same update.
     */
    fun applyProductUpdate(productInfo: JTIAPProductInfo, info: ProductInfo) = productInfo.applyProductUpdate(info)

    fun applyDetails(productInfo: JTIAPProductInfo, info: ProductInfo) = productInfo.applyProductUpdate(info)

    fun updateProductInfo(productInfo: JTIAPProductInfo, info: ProductInfo) = productInfo.applyProductUpdate(info)

    fun applyProductDetails(productInfo: JTIAPProductInfo, info: ProductInfo) = productInfo.applyProductUpdate(info)

    fun getEffectivePrice(productInfo: JTIAPProductInfo) = productInfo.effectivePrice

    /**
     * The amount getters all return the offer-aware amount, not the base amountMicros.
     */
    fun getEffectiveAmountMicros(productInfo: JTIAPProductInfo) = productInfo.effectiveAmountMicros

    fun getPriceAmountMicros(productInfo: JTIAPProductInfo) = productInfo.effectiveAmountMicros

    fun getPriceMicros(productInfo: JTIAPProductInfo) = productInfo.effectiveAmountMicros

    fun priceAmountMicros(productInfo: JTIAPProductInfo) = productInfo.effectiveAmountMicros

    /**
     * The currency getters all return the offer-aware currency, not the base currencyCode.
     */
    fun getEffectiveCurrencyCode(productInfo: JTIAPProductInfo) = productInfo.effectiveCurrencyCode

    fun getPriceCurrencyCode(productInfo: JTIAPProductInfo) = productInfo.effectiveCurrencyCode

    fun getCurrencyCode(productInfo: JTIAPProductInfo) = productInfo.effectiveCurrencyCode

    fun priceCurrencyCode(productInfo: JTIAPProductInfo) = productInfo.effectiveCurrencyCode
}
