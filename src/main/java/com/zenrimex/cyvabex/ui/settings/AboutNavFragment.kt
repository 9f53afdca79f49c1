/*
 * Wires the clickable views of the About screen to their actions through throttled click streams.
 * Each stream ends when the view is destroyed. The root view pops the current back stack, and the
 * terms, legal and privacy texts each open their own title and URL in WebViewActivity. The version
 * label is counted by multiTapClicks with 3, and only when privacy consent has been given does it
 * open VersionActivity. The screen provides no toolbar.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import account.ViewClickObservables
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.settings.VersionActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.databinding.FragmentNavAboutBinding
import app.consent.PrivacyDialogHelper
import app.binding2.ViewBindingDelegate
import app.lifecycle.LifecycleEvent
import res.R

class AboutNavFragment : BaseNavFragment(R.layout.fragment_nav_about) {

    private val binding: FragmentNavAboutBinding by ViewBindingDelegate()

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        // bindUntilEvent(DESTROY_VIEW) disposes each subscription together with the view, so a
        // recreated view starts with a fresh set and never fires twice for one click. The root
        // layout's handler pops the back stack rather than opening feedback.
        ViewClickObservables.throttledClicks(binding.clRoot).doOnNext { onFeedbackClick(it) }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        // The filter runs before doOnNext, so taps made before privacy consent are dropped and
        // never reach onVersionClick.
        ViewClickObservables.multiTapClicks(binding.tvAboutVersion, 3).filter { isVersionLongClickEnabled(it) }.doOnNext { onVersionClick(it) }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.throttledClicks(binding.tvTerms).doOnNext { onTermsClick(it) }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.throttledClicks(binding.tvLegal).doOnNext { onLegalClick(it) }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        ViewClickObservables.throttledClicks(binding.tvPrivacy).doOnNext { onPrivacyClick(it) }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    private fun onFeedbackClick(view: View?) {
        popCurrentBackStack()
    }

    private fun onTermsClick(view: View?) {
        WebViewActivity.launch(context, getString(R.string.terms_title), getString(R.string.terms_url))
    }

    private fun onLegalClick(view: View?) {
        WebViewActivity.launch(context, getString(R.string.legal_title), getString(R.string.legal_url))
    }

    private fun onPrivacyClick(view: View?) {
        WebViewActivity.launch(context, getString(R.string.privacy_title), getString(R.string.privacy_url))
    }

    private fun isVersionLongClickEnabled(view: View): Boolean {
        // The view argument is not used; the result depends only on the stored privacy consent.
        return PrivacyDialogHelper.isPrivacyAgreed()
    }

    private fun onVersionClick(view: View?) {
        BaseActivity.launchActivity(requireContext(), VersionActivity::class.java)
    }

    /**
     * Returning null means this screen offers no toolbar to the base navigation fragment.
     */
    override fun getToolbar(): Toolbar? = null

    override fun getClassName() = "AboutNavFragment"

    override fun getTrackFrom() = "about"
}
