/*
 * Wraps a phone verification screen in an RxJava Observable that emits one Boolean and then
 * completes. Each subscription finds or adds a headless fragment under a fixed tag and sets a
 * disposable as that fragment's result listener. It then starts VerifyPhoneNavActivity with the
 * request type. When the activity returns, the fragment reports whether the result was RESULT_OK.
 */
package com.zenrimex.cyvabex.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.trello.rxlifecycle4.components.support.RxFragment
import io.reactivex.rxjava3.core.Observable

abstract class VerifyPhoneHelper {

    companion object {

        fun createForFragment(fragment: Fragment, requestType: Int): Observable<Boolean> {
            // The child fragment manager keeps the headless fragment under the given fragment
            // instead of its activity.
            return createForManager(fragment.childFragmentManager, requestType)
        }

        /** [createForFragment] under the name that the account screen calls. */
        fun verifyPhone(fragment: Fragment, requestType: Int): Observable<Boolean> = createForFragment(fragment, requestType)

        fun createForActivity(activity: FragmentActivity, requestType: Int): Observable<Boolean> {
            return createForManager(activity.supportFragmentManager, requestType)
        }

        fun createForManager(fragmentManager: FragmentManager, requestType: Int): Observable<Boolean> {
            return VerifyPhoneObservable(fragmentManager, requestType)
        }

    }

    interface ResultListener {

        fun onResult(success: Boolean)

    }

    class VerifyPhoneFragment : RxFragment() {

        companion object {}

        @JvmField
        var listener: ResultListener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The retained instance keeps its listener across configuration changes, so a result
            // that arrives after a rotation still reaches the subscriber.
            retainInstance = true
        }

        fun setListener(listener: ResultListener?) {
            this.listener = listener
        }

        fun startVerify(requestType: Int) {
            val intent = Intent(requireContext(), VerifyPhoneNavActivity::class.java)
            intent.putExtras(bundleOf("arg_type" to requestType))
            // Request code 1 must match the branch in onActivityResult, which ignores other codes.
            startActivityForResult(intent, 1)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                1 -> {
                    // Any result other than RESULT_OK emits false, a cancel included.
                    listener?.onResult(resultCode == Activity.RESULT_OK)
                }
            }
        }

    }

    class VerifyPhoneDisposable(
        val fragment: VerifyPhoneFragment,
        val observer: io.reactivex.rxjava3.core.Observer<in Boolean>,
    ) : io.reactivex.rxjava3.android.MainThreadDisposable(), ResultListener {

        override fun onDispose() {
            // A later subscription may have replaced the listener on the shared fragment, so only
            // this disposable's own registration is cleared.
            if (fragment.listener === this) fragment.setListener(null)
        }

        override fun onResult(success: Boolean) {
            // Once disposed, a late result is dropped.
            if (isDisposed) return
            observer.onNext(success)
            observer.onComplete()
        }
    }

    class VerifyPhoneObservable(
        val fragmentManager: FragmentManager,
        val requestType: Int,
    ) : Observable<Boolean>() {

        override fun subscribeActual(observer: io.reactivex.rxjava3.core.Observer<in Boolean>) {
            // Reusing the tagged fragment keeps one per manager, so a second subscription replaces
            // the first one's listener.
            var fragment = fragmentManager.findFragmentByTag("VerifyPhoneFragment") as VerifyPhoneFragment?
            if (fragment == null) {
                fragment = VerifyPhoneFragment()
                fragmentManager.beginTransaction()
                    .add(fragment, "VerifyPhoneFragment")
                    .commitNowAllowingStateLoss()
            }
            val disposable = VerifyPhoneDisposable(fragment, observer)
            // onSubscribe runs before the listener is set and the activity starts, so the observer
            // can dispose before any result arrives.
            observer.onSubscribe(disposable)
            fragment.setListener(disposable)
            fragment.startVerify(requestType)
        }

    }

}
