/*
 * Wraps one H5 purchase as an Observable, using a headless H5PurchaseFragment kept under TAG in
 * the manager of the given activity or fragment. The fragment is found or added lazily, the first
 * time the provider is read. pay runs three steps in order: it puts a new PublishSubject on the
 * fragment, starts the pay page with the info serialized to JSON, then flat-maps onto that
 * subject. The subscriber therefore gets the fragment's result or error, and each outcome is
 * logged. The subject must exist before the page starts, and the order of the doOnNext steps
 * ensures it does.
 */
package app.vip

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.util2.LogUtil
import com.zenrimex.cyvabex.purchase.H5PayInfo
import com.zenrimex.cyvabex.purchase.H5PayResult
import json.JsonParser
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.subjects.PublishSubject

class H5PurchaseHelper {
    private val fragmentProvider: Provider

    constructor(activity: FragmentActivity) {
        val m = activity.supportFragmentManager
        fragmentProvider = createProvider(m)
    }

    constructor(fragment: Fragment) {
        val m = fragment.childFragmentManager
        fragmentProvider = createProvider(m)
    }

    private fun findFragment(manager: FragmentManager): H5PurchaseFragment? {
        return manager.findFragmentByTag(TAG) as H5PurchaseFragment?
    }

    /**
     * Reuses a fragment already added under TAG, so repeated helpers in the same manager share one
     * instance.
     */
    private fun findOrAddFragment(manager: FragmentManager): H5PurchaseFragment {
        var fragment = findFragment(manager)
        if (null == fragment) {
            fragment = H5PurchaseFragment()
            // commitNow runs the add synchronously, so the fragment is attached before loadPayUrl
            // calls requireContext; allowing state loss lets it run after state is saved.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        return fragment
    }

    private fun createProvider(manager: FragmentManager): Provider {
        return object : Provider {
            private var fragment: H5PurchaseFragment? = null
            override val purchaseFragment: H5PurchaseFragment
                @Synchronized get() {
                    if (null == fragment) {
                        fragment = resolveFragment(this@H5PurchaseHelper, manager)
                    }
                    return fragment!!
                }
        }
    }

    /**
     * Example flow: just(info) sets a new subject, launches the page, then subscribes to that
     * subject; the page's result arrives later through onActivityResult and passes through to the
     * caller.
     */
    fun pay(h5PayInfo: H5PayInfo): Observable<H5PayResult> {
        return Observable.just(h5PayInfo)
            .doOnNext { startPurchase(this, it) }
            .doOnNext { forwardInfo(this, it) }
            .flatMap { getResultStream(this, it) }
            .doOnNext { logSuccess(h5PayInfo, it) }
            .doOnError { logFailure(h5PayInfo, it) }
    }

    private interface Provider {
        val purchaseFragment: H5PurchaseFragment
    }

    companion object {
        private const val TAG = "RxH5Purchase"

        private fun resolveFragment(
            caller: H5PurchaseHelper,
            fragmentManager: FragmentManager
        ): H5PurchaseFragment {
            return caller.findOrAddFragment(fragmentManager)
        }

        private fun getResultStream(
            caller: H5PurchaseHelper,
            info: H5PayInfo
        ): ObservableSource<H5PayResult> {
            // Non-null here because startPurchase has already run for this emission.
            return caller.fragmentProvider.purchaseFragment.callback!!
        }

        private fun startPurchase(caller: H5PurchaseHelper, h5PayInfo: H5PayInfo) {
            // A new subject for each purchase, because one that completed or failed earlier cannot
            // emit again.
            caller.fragmentProvider.purchaseFragment.callback = PublishSubject.create()
        }

        private fun forwardInfo(caller: H5PurchaseHelper, h5PayInfo: H5PayInfo) {
            caller.fragmentProvider.purchaseFragment.loadPayUrl(JsonParser.toJson(h5PayInfo))
        }

        private fun logSuccess(info: H5PayInfo, result: H5PayResult) {
            LogUtil.debug("JTPurchase.H5", "purchase success:" + info.product)
        }

        /**
         * Runs only on error, including the cancel errors raised by the fragment.
         */
        private fun logFailure(info: H5PayInfo, ex: Throwable?) {
            LogUtil.error("JTPurchase.H5", "purchase fail:" + info.product)
        }
    }
}
