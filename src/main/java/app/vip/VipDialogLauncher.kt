/*
 * Shows an OutCallVipFragment through a FragmentNavigator and exposes a subject that the dialog
 * reports to. The constructor only builds the argument bundle; fromPage defaults to from. The
 * dialog is resolved lazily on the first read of vipDialog, which observeResult triggers.
 */
package app.vip

import android.os.Bundle
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.vip.OutCallVipFragment
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.core.Observable

class VipDialogLauncher(
    fragment: FragmentNavigator,
    from: String,
    fromPage: String = from,
    closeWhenPurchaseOk: Boolean = false
) {
    /**
     * Reading vipDialog the first time starts the dialog, so nothing is shown until observeResult
     * is called.
     */
    private val dialogProvider: Provider

    init {
        val args = bundleOf(
            "arg_from" to from,
            "arg_from_page" to fromPage,
            "arg_close_when_purchase_ok" to closeWhenPurchaseOk
        )
        dialogProvider = createProvider(fragment, args)
    }

    /**
     * An existing OutCallVipFragment found by class keeps its own arguments; args go only to a
     * newly created one. start is called in both cases.
     */
    private fun resolveDialog(fragment: FragmentNavigator, args: Bundle): OutCallVipFragment {
        var dialogFragment = fragment.findFragment(
            OutCallVipFragment::class.java
        ) as OutCallVipFragment?
        if (null == dialogFragment) {
            dialogFragment = OutCallVipFragment()
            dialogFragment.arguments = args
        }
        fragment.start(dialogFragment)
        return dialogFragment
    }

    /**
     * Each call makes a new subject and passes it to the dialog as its loading listener, replacing
     * the previous one on the dialog.
     */
    fun observeResult(): Observable<*> {
        val s = PublishSubject.create<Boolean>()
        dialogProvider.vipDialog.setLoadingListener(s)
        return s
    }

    private interface Provider {
        val vipDialog: OutCallVipFragment
    }

    companion object {
        private fun resolveDialogFor(
            caller: VipDialogLauncher, fragment: FragmentNavigator, args: Bundle
        ): OutCallVipFragment {
            return caller.resolveDialog(fragment, args)
        }
    }

    private fun createProvider(fragment: FragmentNavigator, args: Bundle): Provider {
        return object : Provider {
            private var dialogFragment: OutCallVipFragment? = null
            override val vipDialog: OutCallVipFragment
                @Synchronized get() {
                    if (null == dialogFragment) {
                        dialogFragment = resolveDialogFor(this@VipDialogLauncher, fragment, args)
                    }
                    return dialogFragment!!
                }
        }
    }
}
