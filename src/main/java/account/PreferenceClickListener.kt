package account

import androidx.preference.Preference
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable

/**
 * Implementation that listens for clicks on a preference and emits them to an observer.
 */
internal class PreferenceClickListener(
    private val preference: Preference,
    private val observer: Observer<in Unit>
) : MainThreadDisposable(), Preference.OnPreferenceClickListener {

    public override fun onDispose() {
        // Removing the listener on dispose stops the preference from holding this observer.
        preference.onPreferenceClickListener = null
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Clicks after disposal are not emitted.
        if (!isDisposed)
            observer.onNext(Unit)
        // Returning false reports the click as unhandled, so the preference's own click handling
        // still runs.
        return false
    }
}
