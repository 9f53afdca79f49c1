/*
 * Ends a successful consent-information update by calling the caller's listener with a null error,
 * which the Listener contract treats as success.
 */
package app.ads

import android.app.Activity
import com.google.android.ump.ConsentInformation
import kotlin.jvm.internal.Ref

class ConsentSuccessListener(
    private val manager: ConsentManager,
    private val startTime: Ref.LongRef,
    private val listener: ConsentManager.Listener,
    private val activity: Activity,
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        listener.onConsentGatheringComplete(null)
    }
}
