/*
 * Emits Unit for each click on one preference. Subscribing on the main thread installs a
 * PreferenceClickListener as the preference's click listener and gives it to the observer as its
 * disposable. Subscribing on any other thread fails the observer at once.
 */
package account

import android.os.Looper
import androidx.annotation.MainThread
import androidx.preference.Preference
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * An [Observable] of click events on a [Preference].
 */
@MainThread
internal class PreferenceClickObservable(
    private val preference: Preference
) : Observable<Unit>() {

    public override fun subscribeActual(observer: Observer<in Unit>) {
        if (!checkMainThread(observer)) {
            return
        }

        val listener = PreferenceClickListener(preference, observer)
        // onSubscribe comes before the listener is installed, so the observer holds the disposable
        // before any click can reach it.
        observer.onSubscribe(listener)

        preference.onPreferenceClickListener = listener
    }

    companion object {
        private fun checkMainThread(observer: Observer<*>): Boolean {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                observer.onError(
                    IllegalStateException(
                        "Expected to be called on the main thread but was " + Thread.currentThread().name
                    )
                )
                return false
            }
            return true
        }
    }
}
