package common

import androidx.fragment.app.Fragment
import app.dialog2.ConfirmDialog
import app.res.StringIds
import com.zenrimex.cyvabex.R
import io.reactivex.rxjava3.core.Observable

/**
 * Tells the user, before the QR scanner opens, to scan the code shown on the child's device; the
 * answer says whether the user goes on to scan.
 */
object ScanQrGuideDialog {

    class Result(val confirmed: Boolean)

    @JvmStatic
    fun show(fragment: Fragment): Observable<Result> =
        ConfirmDialog.Builder(fragment)
            .setTitle(fragment.getString(R.string.family_scan_add_kids))
            .setMessage(fragment.getString(R.string.scan_qr_guide_message))
            .setConfirmText(fragment.getString(R.string.bt_scan))
            .setCancelText(fragment.getString(StringIds.cancel))
            .build()
            .observe()
            .map { Result(it) }
}
