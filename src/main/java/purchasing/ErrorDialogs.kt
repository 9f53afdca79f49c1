package purchasing

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.dialog2.ConfirmDialog
import com.cyvabex.R
import io.reactivex.rxjava3.core.Observable

/**
 * Dialogs of a failed purchase step.
 */
object ErrorDialogs {

    /**
     * Shows the message with Retry and Cancel over the activity of [context]. Emits true when the
     * user retries; completes without a value when the dialog is cancelled.
     */
    @JvmStatic
    fun show(context: Context, message: String): Observable<Boolean> =
        ConfirmDialog.Builder(context as FragmentActivity)
            .setMessage(message)
            .setConfirmText(context.getString(R.string.retry))
            .setCancelText(context.getString(R.string.cancel))
            .build()
            .observe()
            .filter { it }
}
