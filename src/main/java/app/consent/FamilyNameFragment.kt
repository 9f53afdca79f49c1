/*
 * Lets the user enter a family name, then opens FamilyIdShowFragment with that name once a family
 * ID exists. If the profile has no ID yet, a sync runs first. During the sync the input and the
 * continue button are locked, and back presses are consumed. A failed sync shows an error dialog
 * instead of moving on.
 */
package app.consent

import account.AccountLoginFlows
import account.ViewClickObservables
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.lifecycle.LifecycleEvent
import app.window.hideSystemBars
import app.window.showStatusBar
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilySetFamilyNameBinding
import ids.BrIds
import ids.StringIdConstants

class FamilyNameFragment : BaseLayoutFragment2(BrIds.fragmentSupportFamilySetFamilyName) {

    val binding: FragmentSupportFamilySetFamilyNameBinding by ViewBindingDelegate()
    override fun getClassName() = "JTFamilySetFamilyNameSupportFragment"
    override fun getSupportHideSoftInput() = true
    override fun getTrackFrom() = ""
    override fun getSupportToolbar(): MaterialToolbar? = binding.toolbar

    /**
     * Returning true while the continue button is loading blocks back navigation during the sync.
     * System bars are hidden whichever way the call goes.
     */
    override fun onBackPressedSupport(): Boolean {
        requireActivity().hideSystemBars()
        return binding.tvContinue.isLoading || super.onBackPressedSupport()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        requireActivity().showStatusBar()
        // Clicks are throttled, which limits how many checks a burst of taps can start.
        ViewClickObservables.throttledClicks(binding.tvContinue)
            .doOnNext {
                requireActivity().hideSystemBars()
                checkFamilyThenNext()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    fun startFamilyIdShow() {
        val str = binding.inputEdit.text.toString().trim()
        // Trimming makes "  Smith " become "Smith". All-blank input falls back to the default
        // family name string.
        val familyName = str.ifEmpty { getString(StringIdConstants.defaultFamilyName) }
        val familyIdShowFragment = FamilyIdShowFragment()
        familyIdShowFragment.arguments = bundleOf("arg_family_name" to familyName)
        start(familyIdShowFragment)
    }

    fun checkFamilyThenNext() {
        // Fast path: a non-empty cached ID skips the sync and its loading state entirely.
        if (JTProfileManager.getInstance().familyId.isNotEmpty()) {
            startFamilyIdShow()
            return
        }
        // Each emission of the sync opens the next screen. On error, the stream continues with the
        // dialog's observable, so the error ends at the dialog and no navigation happens.
        AccountLoginFlows.syncFamilyId()
            .doOnNext { startFamilyIdShow() }
            .onErrorResumeNext { _ ->
                ConfirmDialog.Builder(this)
                    .setTitle(getString(StringIdConstants.familyErrorTitle))
                    .setMessage(getString(StringIdConstants.familyErrorMessage))
                    .setConfirmText(getString(StringIdConstants.familyErrorConfirm))
                    .build()
                    .observe()
            }
            .doOnSubscribe { setInputLoading() }
            .doFinally { setInputReady() }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    fun setInputLoading() {
        binding.inputEdit.isEnabled = false
        binding.tvContinue.startLoading()
    }

    fun setInputReady() {
        binding.inputEdit.isEnabled = true
        binding.tvContinue.stopLoading()
    }
}
