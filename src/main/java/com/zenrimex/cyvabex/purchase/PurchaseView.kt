package com.zenrimex.cyvabex.purchase

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import billing.ProductInfo

/**
 * The screen a purchase runs from: the purchase flow launches the store from its activity, ties
 * the store's answers to its lifecycle, shows loading while it works, and hands it the refreshed
 * product details.
 */
interface PurchaseView {

    fun getHostActivity(): FragmentActivity

    /** The fragment that hosts the headless web pay fragment; null hosts it in the activity. */
    fun getHostFragment(): Fragment? = null

    fun getLifecycleOwner(): LifecycleOwner

    fun showLoading() = onResumeFragment()

    fun hideLoading() = onPauseFragment()

    /** showLoading and hideLoading under the names that the out-call VIP screen overrides. */
    fun onResumeFragment() {}

    fun onPauseFragment() {}

    fun onProductsUpdated(map: Map<String, ProductInfo>) {}
}

typealias PurchaseHost = PurchaseView

typealias PurchaseSupport = PurchaseView

typealias PurchaseCallback = PurchaseView

typealias ProductsCallback = PurchaseView
