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
