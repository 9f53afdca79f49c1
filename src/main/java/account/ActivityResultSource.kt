package account

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.annotation.CheckResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable

/**
 * Provides the ability to wait for a result to come back from an activity.
 */
abstract class ActivityResultSource internal constructor() {

    companion object Factory {

        /**
         * Creates an observable that starts the given intent when subscribed
         * and waits for the Activity Result from that intent.
         *
         * @param fragmentManager A FragmentManager whose transaction can be
         *                        used to create a headless [Fragment] to listen for results.
         * @param intent          The [Intent] to start.
         */
        @CheckResult
        fun startActivityForResult(
            fragmentManager: FragmentManager,
            intent: Intent
        ): Observable<ActivityResult2> {
            return FragmentIntentObservable(fragmentManager, intent)
        }

        /** The factory and its start under the names that the avatar viewer calls. */
        val factory: Factory get() = this

        fun create(fragmentManager: FragmentManager, intent: Intent): Observable<ActivityResult2> =
            startActivityForResult(fragmentManager, intent)
    }

    internal class FragmentIntentObservable(
        private val fragmentManager: FragmentManager,
        private val intent: Intent
    ) : Observable<ActivityResult2>() {

        @SuppressLint("CommitTransaction")
        public override fun subscribeActual(observer: Observer<in ActivityResult2>) {
            // Reuses the headless fragment already added under TAG and only adds one when none
            // exists.
            var intentFragment = fragmentManager.findFragmentByTag(TAG) as IntentFragment?
            if (null == intentFragment) {
                intentFragment = IntentFragment()
                // Commits now so the fragment is attached before startActivityForResult runs on it
                // below, and allows state loss so the add still goes through after state is saved.
                fragmentManager.beginTransaction().add(intentFragment, TAG).commitNowAllowingStateLoss()
            }
            val d = ActivityResultDisposable(intentFragment, observer)
            observer.onSubscribe(d)
            // The listener is set before the intent starts so a result cannot arrive without one.
            // A later subscription replaces it, so only the newest subscriber gets the result.
            intentFragment.setListener(d)
            // The request code is fixed and onActivityResult ignores it.
            intentFragment.startActivityForResult(intent, 1)
        }

        companion object {
            private const val TAG = "IntentFragment"
        }
    }

    internal class ActivityResultDisposable(
        private val fragment: IntentFragment,
        private val observer: Observer<in ActivityResult2>
    ) : MainThreadDisposable(), ResultListener {

        override fun onResult(resultCode: Int, data: Intent?) {
            // A result arriving after disposal is dropped. One result always completes the stream.
            if (!isDisposed) {
                observer.onNext(ActivityResult2(resultCode, data))
                observer.onComplete()
            }
        }

        public override fun onDispose() {
            if (fragment.listener === this) fragment.setListener(null)
        }
    }

    interface ResultListener {
        fun onResult(resultCode: Int, data: Intent?)
    }

    internal class IntentFragment : Fragment() {

        @JvmField
        var listener: ResultListener? = null

        fun setListener(listener: ResultListener?) {
            this.listener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Retaining the instance keeps the fragment and its listener across configuration
            // changes, so the result can still reach the observer.
            retainInstance = true
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Every result is forwarded, whatever its request code.
            listener?.onResult(resultCode, data)
        }
    }

    class ActivityResult2 internal constructor(
        val resultCode: Int,
        val data: Intent?
    )
}
