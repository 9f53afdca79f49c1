/*
 * Wraps a preference's clicks in an observable of Unit values through PreferenceClickObservable,
 * from a companion factory; the class holds no state.
 */
package account

import androidx.annotation.CheckResult
import androidx.preference.Preference
import io.reactivex.rxjava3.core.Observable

/**
 * Static factory methods for creating preference observables
 */
abstract class PreferenceObservables {
    companion object {
        @CheckResult
        fun clicks(preference: Preference): Observable<Unit> =
            PreferenceClickObservable(preference)
    }
}
