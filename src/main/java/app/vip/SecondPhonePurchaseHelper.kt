/*
 * Runs an out-call VIP purchase through a headless PurchaseFragment and exposes its result as an
 * Observable. Each subscription to the stream from purchase attaches a fresh PublishSubject to the
 * fragment, starts the activity, and then subscribes to that subject. The subject emits the
 * Boolean result once and completes when the fragment receives its activity result. The fragment
 * is found or added by tag on first use, then cached for the life of this helper.
 */
package app.vip

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * 通过无界面的 [PurchaseFragment] 打开 OutCallVipSupportActivity，并返回购买结果
 */
class SecondPhonePurchaseHelper(activity: FragmentActivity) {

    interface FragmentHolder<V> {
        fun get(): V
    }

    private val fragmentHolder = lazyFragmentHolder(activity.supportFragmentManager)

    fun purchase(
        from: String,
        fromPage: String,
        closeWhenPurchaseOk: Boolean,
    ): Observable<*> {
        val bundle = Bundle().apply {
            putString("arg_from", from)
            putString("arg_from_page", fromPage)
            putBoolean("arg_close_when_purchase_ok", closeWhenPurchaseOk)
        }
        // The order matters: the subject must be attached before flatMap reads it. Because the
        // Observable is cold, each subscriber repeats the whole sequence and replaces any earlier
        // subject.
        return Observable
            .just(bundle)
            .doOnNext { attachSubscriber(it) }
            .doOnNext { showOutCallVip(it) }
            .flatMap { getPurchaseObservable(it) }
    }

    private fun attachSubscriber(bundle: Bundle) {
        fragmentHolder.get().subscriber = PublishSubject.create()
    }

    private fun showOutCallVip(bundle: Bundle) {
        fragmentHolder.get().startOutCallVip(bundle)
    }

    private fun getPurchaseObservable(bundle: Bundle): ObservableSource<Boolean> {
        return fragmentHolder.get().subscriber!!
    }

    fun FragmentManager.addSecondPhoneFragment(): PurchaseFragment {
        var fragment = findSecondPhoneFragment()
        if (fragment == null) {
            fragment = PurchaseFragment()

            // Committed now so the fragment is already in the manager, and can be found by tag,
            // before get returns it.
            beginTransaction()
                .add(fragment, TAG_SECOND_PHONE_PURCHASE_FRAGMENT)
                .commitNowAllowingStateLoss()
        }
        return fragment
    }

    fun FragmentManager.findSecondPhoneFragment(): PurchaseFragment? {
        return findFragmentByTag(TAG_SECOND_PHONE_PURCHASE_FRAGMENT) as PurchaseFragment?
    }

    // 首次使用时才查找或添加 Fragment
    fun lazyFragmentHolder(fragmentManager: FragmentManager): FragmentHolder<PurchaseFragment> {
        return object : FragmentHolder<PurchaseFragment> {
            lateinit var fragment: PurchaseFragment

            /**
             * Synchronized so that two first calls cannot both add a fragment.
             */
            @Synchronized
            override fun get(): PurchaseFragment {
                if (!::fragment.isInitialized) {
                    fragment = fragmentManager.addSecondPhoneFragment()
                }

                return fragment
            }
        }
    }

    companion object {
        private const val TAG_SECOND_PHONE_PURCHASE_FRAGMENT = "RxSecondPhonePurchase"
    }

}
