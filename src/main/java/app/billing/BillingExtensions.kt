/*
 * Converts Play Billing results, product details and purchases into the app's ProductInfo,
 * PurchaseInfo and BillingStatus, and turns response codes into readable names for logging.
 * Subscription prices come from the first offer's pricing phases: the infinite phase gives the
 * base price, a paid finite phase gives the intro offer, and a free one marks a trial. Conversions
 * return null when the data they need is missing.
 */
package app.billing

import billing.BillingStatus
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Only code 0 counts as success, so every other code, ITEM_ALREADY_OWNED included, gives false.
 */
fun BillingResult.isSuccess(): Boolean =
    responseCode == 0

/**
 * An empty debug message prints as null, so code 1 with no message gives "1 - USER_CANCELED -
 * null".
 */
fun BillingResult.describe(): String =
    "${responseCode} - ${responseCodeName()} - ${debugMessage.ifEmpty { null }}"

fun BillingResult.responseCodeName(): String =
    when (responseCode) {
        -3 -> "SERVICE_TIMEOUT"
        -2 -> "FEATURE_NOT_SUPPORTED"
        -1 -> "SERVICE_DISCONNECTED"
        0 -> "OK"
        1 -> "USER_CANCELED"
        2 -> "SERVICE_UNAVAILABLE"
        3 -> "BILLING_UNAVAILABLE"
        4 -> "ITEM_UNAVAILABLE"
        5 -> "DEVELOPER_ERROR"
        6 -> "ERROR"
        7 -> "ITEM_ALREADY_OWNED"
        8 -> "ITEM_NOT_OWNED"
        // Codes 9 to 11 and any other unlisted value fall through to UNKNOWN.
        12 -> "NETWORK_ERROR"
        else -> "UNKNOWN"
    }

/**
 * Every type other than Subs maps to "inapp".
 */
fun ProductType.typeName(): String =
    if(this == ProductType.Subs)
         "subs"
    else "inapp"

fun ProductDetails.toProductInfo(): ProductInfo? {

    if(productType == "subs")
    {
        // Only the first subscription offer is read, and a null offer list makes the whole product
        // convert to null.
        val pricingPhases = subscriptionOfferDetails
            ?.get(0)
            ?.pricingPhases
            ?.pricingPhaseList
            ?: return null

        // The base price is the infinitely recurring phase
        return pricingPhases
            .firstOrNull { it.recurrenceMode == 1 }
            ?.let { base ->
                val result =
                    ProductInfo(
                        ProductType.Subs,
                        productId,
                        base.formattedPrice,
                        base.priceAmountMicros,
                        base.priceCurrencyCode)

                // A paid finite or non-recurring phase is an introductory offer
                pricingPhases
                    .firstOrNull { it.priceAmountMicros > 0L && (it.recurrenceMode == 2 || it.recurrenceMode == 3) }
                    ?.let { offer ->
                        result.offerFormattedPrice = offer.formattedPrice
                        result.offerAmountMicros = offer.priceAmountMicros
                        result.offerCurrencyCode = offer.priceCurrencyCode
                    }

                // A free finite or non-recurring phase is a free trial
                result.freeTrial =
                    pricingPhases.any {
                        it.priceAmountMicros == 0L && (it.recurrenceMode == 2 || it.recurrenceMode == 3)
                    }

                // If no phase recurs infinitely, this block is skipped and the subscription
                // converts to null.
                result
            }
    }

    // Other products use the one-time offer, and without one the result is null.
    return oneTimePurchaseOfferDetails?.let {
        ProductInfo(
            ProductType.Inapp,
            productId,
            it.formattedPrice, it.priceAmountMicros,
            it.priceCurrencyCode)
    }
}

fun Purchase.toPurchaseInfo(productType: ProductType?): PurchaseInfo? {
    // A purchase with no product IDs converts to null, and when there are several only the first
    // is kept.
    val productId = products.firstOrNull() ?: return null

    // A null orderId is stored as an empty string.
    return PurchaseInfo(
        productType,
        productId,
        orderId ?: "",
        purchaseToken,
        purchaseTime,
        isAutoRenewing,
        isAcknowledged,
        accountIdentifiers?.obfuscatedAccountId)
}

fun BillingResult.toBillingStatus(): BillingStatus =
    when (responseCode) {
        0 -> BillingStatus.Ok
        1 -> BillingStatus.UserCanceled
        7 -> BillingStatus.ItemAlreadyOwned
        8 -> BillingStatus.ItemNotOwned
        // Network errors map to the same status as the timeout and disconnected codes below.
        12 -> BillingStatus.NotConnected
        -3, -1, 2 -> BillingStatus.NotConnected
        // Billing or item unavailable, developer error, generic error and unsupported feature all
        // become Unavailable, and unlisted codes become Unknown.
        3, 4, 5, 6, -2 -> BillingStatus.Unavailable
        else -> BillingStatus.Unknown
    }
