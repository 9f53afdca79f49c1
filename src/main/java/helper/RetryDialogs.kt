package helper

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.dialog2.ConfirmDialog
import app.res.AppStrings
import io.reactivex.rxjava3.core.Observable

/**
 * Asks whether a failed step is to be tried again: emits once when the user confirms, nothing when
 * the user cancels. The context must be a FragmentActivity.
 */
object RetryDialogs {
    @JvmStatic
    fun show(context: Context, message: String): Observable<Boolean> =
        ConfirmDialog.Builder(context as FragmentActivity)
            .setMessage(message)
            .setConfirmText(context.getString(AppStrings.OK))
            .setCancelText(context.getString(AppStrings.Cancel))
            .setCancelable(false)
            .build()
            .observe()
            .filter { it }
}

/**
 * The retry question as the purchase screens build it: create, show, then read the answer from
 * [asObservable]. The dialog appears when the answer is subscribed to, as with [RetryDialogs.show].
 */
class RetryDialog private constructor(private val context: Context, private val message: String) {
    fun show(): RetryDialog = this

    fun asObservable(): Observable<Boolean> = RetryDialogs.show(context, message)

    companion object {
        @JvmStatic
        fun create(context: Context, message: String): RetryDialog = RetryDialog(context, message)
    }
}
