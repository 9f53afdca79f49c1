package analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.zenrimex.cyvabex.events.firebase.JTFirebasePurchaseParams
import firebase.toBundle

/** An analytics event: its name and its parameters. */
class FirebasePurchaseEvent(val name: String, val params: Bundle) {
    companion object {
        /** The standard purchase event for a completed purchase. */
        @JvmStatic
        fun from(params: JTFirebasePurchaseParams): FirebasePurchaseEvent =
            FirebasePurchaseEvent(FirebaseAnalytics.Event.PURCHASE, params.toBundle())
    }
}
