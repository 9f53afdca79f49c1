/*
 * Wraps UMP consent information for one context and exposes a consent request as an Observable.
 * Each subscription builds a new ConsentManager from the activity's application context and runs
 * gatherConsent with an OwnedEmitter around the emitter. gatherConsent logs an analytics event,
 * records a start time and asks UMP for a consent update. The success or failure listener of that
 * update then calls the Listener.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import app.analytics.events.ConsentEvents
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import com.google.android.ump.FormError
import com.zenrimex.cyvabex.JTApp

class ConsentManager private constructor(context: Context) {
    private val consentInformation = UserMessagingPlatform.getConsentInformation(context)
    interface Listener {
        /**
         * The consent request ended; [error] is null when it succeeded.
         */
        fun onConsentGatheringComplete(error: FormError?)
    }

    /**
     * True once the user's consent lets ads be requested.
     */
    fun canRequestAds(): Boolean = consentInformation.canRequestAds()
    /**
     * The parameters carry no debug settings. The start time sits in a LongRef, so both callback
     * objects share one mutable value that is set just before the request.
     */
    fun gatherConsent(activity: Activity, onConsentGatheringCompleteListener: Listener) {
        val params = ConsentRequestParameters.Builder()
            .setConsentDebugSettings(null)
            .build()
        ConsentEvents.onRequestConsentInfoUpdate()
        val startTime = Ref.LongRef()
        startTime.element = SystemClock.elapsedRealtime()
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            ConsentSuccessListener(this, startTime, onConsentGatheringCompleteListener, activity),
            ConsentFailureListener(this, startTime, onConsentGatheringCompleteListener)
        )
    }
    companion object {
        /**
         * This flag lives in the companion, so it is shared across the whole process, and the code
         * here only ever sets it to true.
         */
        private var gatheringRequested = false
        
        fun isGatheringRequested(): Boolean {
            return gatheringRequested
        }

        fun isConsentDone(): Boolean = UserMessagingPlatform.getConsentInformation(JTApp.context).canRequestAds()

        /**
         * Emits whether ads may be requested once the consent request has ended.
         */
        fun requestConsent(activity: Activity): Observable<Boolean> = createConsentObservable(activity)
        
        fun emitConsentResult(activity: Activity, emitter: ObservableEmitter<Boolean>) {
            val context = activity.applicationContext
            val manager = ConsentManager(context)
            manager.gatherConsent(activity, OwnedEmitter(emitter, manager))
        }
        
        fun createConsentObservable(activity: Activity): Observable<Boolean> {
            // The flag is set when the Observable is built, even if nothing subscribes, because
            // Observable.create holds back the request until subscription.
            gatheringRequested = true
            return Observable.create { emitter ->
                emitConsentResult(activity, emitter)
            }
        }
    }
}
