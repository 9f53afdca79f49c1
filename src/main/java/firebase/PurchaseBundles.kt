/*
 * Turns purchase parameters into a Firebase Analytics purchase bundle, with one nested bundle per
 * item carrying only its item id.
 */
@file:JvmName("PurchaseBundles")

package firebase

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenrimex.cyvabex.events.firebase.JTFirebasePurchaseParams

fun JTFirebasePurchaseParams.toBundle(): Bundle {
    // Each item becomes its own Bundle holding only ITEM_ID, collected into an array, because
    // ITEMS is given as an array of Parcelables; no items gives an empty array.
    val bundles: Array<Parcelable> = items.map { bundleOf(FirebaseAnalytics.Param.ITEM_ID to it.itemId) }.toTypedArray()
    return bundleOf(
        FirebaseAnalytics.Param.TRANSACTION_ID to transactionId,
        FirebaseAnalytics.Param.CURRENCY to currency,
        FirebaseAnalytics.Param.VALUE to value,
        FirebaseAnalytics.Param.ITEMS to bundles
    )
}
