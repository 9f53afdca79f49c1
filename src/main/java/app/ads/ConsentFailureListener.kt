package app.ads

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import kotlin.jvm.internal.Ref

/**
 * Receives the same start-time cell and completion listener as the success listener of that
 * request.
 */
class ConsentFailureListener(
    private val manager: AdController,
    private val startTime: Ref.LongRef,
    private val listener: AdController.Listener,
) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(formError: FormError) {
    }
}
