/*
 * Screen that shows the account email, styles its two text views, and has an update button that
 * opens EmailInputFragment with arg_type set to 1.
 */
package app.ui.email

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportEditEmailBinding
import account.ViewClickObservables
import app.binding2.ViewBindingDelegate
import app.util2.setTextViewStyle
import app.account.EmailInputFragment
import com.trello.rxlifecycle4.android.FragmentEvent

/**
 * 编辑邮箱
 */
class EditEmailSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_edit_email) {

    private val binding: FragmentSupportEditEmailBinding by ViewBindingDelegate()

    override fun getClassName(): String {
        return "JTEditEmailSupportFragment"
    }

    override fun getTrackFrom(): String {
        return ""
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        binding.tvEmail.setTextViewStyle()
        binding.tvUpdateEmail.setTextViewStyle()

        // Clicks are throttled so a quick double tap does not push two input screens, and the
        // stream is bound to DESTROY_VIEW so a recreated view does not keep a subscription to the
        // old button.
        ViewClickObservables.throttledClicks(binding.tvUpdateEmail)
            .doOnNext {
                start(EmailInputFragment().apply {
                    arguments = bundleOf("arg_type" to 1)
                })
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

    }

}
