/*
 * Builds the list of social share targets and shows it in a bottom sheet, turning the user's pick
 * into an `Observable<Int>`. The sheet emits the tapped position, or -1 when it is closed, and
 * then completes.
 */
package app.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import app.sheet.CustomBottomSheetDialogFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.dialog.SocialBottomSheetDialogAdapter
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.cyvabex.R
import io.reactivex.rxjava3.core.Observable

/**
 * Positions are 0 and 1 for the first two entries; a third is added only when the login helper's
 * `isSupport` check passes.
 */
fun buildAdapter(context: Context): SocialBottomSheetDialogAdapter {
    return SocialBottomSheetDialogAdapter(
        ArrayList<ShareItem>().apply {
            add(ShareItem(
                R.drawable.ic_share_facebook,
                context.getString(R.string.bottom_share_item, context.getString(R.string.facebook))
            ))
            add(ShareItem(
                R.drawable.ic_share_instagram,
                context.getString(R.string.bottom_share_item, context.getString(R.string.instagram))
            ))
            if (HuaweiLoginHelper.getInstance().isSupport(context)) {
                add(ShareItem(
                    R.drawable.ic_share_huawei,
                    context.getString(R.string.bottom_share_item, context.getString(R.string.huawei))
                ))
            }
        })
}

/**
 * A new sheet is created and shown on each subscription, and the adapter's click listener is
 * replaced each time.
 */
fun createSheet(fragment: Fragment, titleRes: Int, adapter: BaseQuickAdapter<*, *>): Observable<Int> {
    return Observable.create<Int> { emitter ->
        val shareDialog = CustomBottomSheetDialogFragment()
        // The sheet is dismissed before the position is emitted.
        adapter.setOnItemClickListener { adapter, view, position ->
            shareDialog.dismiss()
            emitter.onNext(position)
            emitter.onComplete()
        }
        shareDialog.setOnCloseListener {
            // -1 marks a close without a choice, so callers must check for it before indexing the
            // list.
            emitter.onNext(-1) // 手动关闭
            emitter.onComplete()
        }
        shareDialog.setTitle(titleRes)
            .setAdapter(adapter)
            .show(fragment.childFragmentManager, "CustomBottomSheetDialogFragment")
    }
}
