/*
 * Wraps a Firebase Dynamic Links lookup of the activity's launch intent in an RxJava Observable.
 * Each subscription runs subscribe, which ends at once with an ErrorCodeException unless
 * personalized ads are allowed, and otherwise asks Firebase for the pending link. A found link is
 * emitted as one Uri followed by completion, while a missing link or a failed task ends the stream
 * with an error.
 */
package app.applink

import app.errors.ErrorCodeException
import android.net.Uri
import com.google.firebase.Firebase
import com.zenrimex.cyvabex.common.BaseActionBarActivity
import app.ads.consent.AdsConsent
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.dynamicLinks
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import app.util2.LogUtil

abstract class AppLinkSource {
    companion object {
        @JvmStatic
        fun observeAppLink(activity: BaseActionBarActivity): Observable<Uri> {
            return Observable.create { emitter ->
                subscribe(activity, emitter)
            }
        }

        fun subscribe(activity: BaseActionBarActivity, emitter: ObservableEmitter<Uri>) {
            // Without personalized-ads consent, no Firebase call is made at all.
            if (!AdsConsent.isPersonalizedAds()) {
                if (!emitter.isDisposed()) emitter.onError(ErrorCodeException("Not enabled"))
                return
            }

            // The listeners are registered with the activity, so Play Services drops them when
            // that activity stops.
            Firebase.dynamicLinks.getDynamicLink(activity.intent)
                .addOnSuccessListener(activity) { data ->
                    emitLink(emitter, data)
                }.addOnFailureListener(activity) { exception ->
                    emitFailure(emitter, exception)
                }
        }

        private fun emitLink(emitter: ObservableEmitter<Uri>, data: PendingDynamicLinkData?) {
            val url = data?.link
            // A null data object and data with a null link both end in the same "No valid link"
            // error.
            if (url == null) {
                if (!emitter.isDisposed()) emitter.onError(ErrorCodeException("No valid link"))
            } else {
                emitter.onNext(url)
                emitter.onComplete()
            }
        }

        private fun emitFailure(emitter: ObservableEmitter<Uri>, exception: Exception) {
            LogUtil.error("JTAppLink", exception.message)
            if (!emitter.isDisposed()) emitter.onError(ErrorCodeException("On failure:${exception.message}"))
        }
    }
}
