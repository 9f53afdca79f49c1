/*
 * Forwards a failed consent-information update to the caller's listener, passing on the FormError
 * so that the request ends with that error instead of null.
 */
package app.ads

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import kotlin.jvm.internal.Ref

class ConsentFailureListener(
    private val manager: ConsentManager,
    private val startTime: Ref.LongRef,
    private val listener: ConsentManager.Listener,
) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(formError: FormError) {
        listener.onConsentGatheringComplete(formError)
    }
}
