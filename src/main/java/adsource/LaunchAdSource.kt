package adsource

import android.app.Activity
import android.view.View
import app.errors.ErrorCodeException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * One source of the launch ad that the splash screen shows, holding the ad view that its native
 * launch tier loaded. The splash screen tries the sources in turn: [show] fails when this source
 * holds no ad, so that the next one is tried.
 */
class LaunchAdSource(private val name: String) {

    private val enabled = BehaviorSubject.createDefault(false)
    private var adView: View? = null

    /**
     * Takes the loaded ad's view; the source is enabled until the view is shown or destroyed.
     */
    fun offer(view: View) {
        adView = view
        enabled.onNext(true)
    }

    /**
     * Whether this source holds an ad; [key] names the placement, and every placement shares the
     * one ad.
     */
    fun enabledState(key: String): BehaviorSubject<Boolean> = enabled

    /**
     * Emits the ad's view once. A video ad's view is tagged "VIDEO".
     */
    fun show(activity: Activity, from: String, expanded: Boolean): Observable<View> {
        val view = adView ?: return Observable.error(ErrorCodeException("no $name launch ad for $from"))
        adView = null
        enabled.onNext(false)
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        return Observable.just(view)
    }

    fun destroy(from: String): Observable<Boolean> {
        adView = null
        enabled.onNext(false)
        return Observable.just(true)
    }
}
