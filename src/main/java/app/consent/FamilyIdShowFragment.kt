/*
 * Shows the profile's family id, formatted, and on each continue tap either accepts an existing
 * self group or creates a new family group named by the fragment argument. While creation runs,
 * the continue button shows its loading state and back presses are swallowed. After success the
 * fragment leaves by a route chosen from the hosting activity or the fragment stack. On failure a
 * confirm dialog replaces the error, so the stream ends without one.
 */
package app.consent

import account.ViewClickObservables
import android.app.Activity
import android.os.Bundle
import android.view.View
import app.analytics.events.FamilyTracker
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.group.GroupTasks
import app.group2.GroupSync
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import app.util2.MessageUtils
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.JTFamilyCreateNewFamilySupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.cyvabex.jusfamily.R
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyShowFamilyIdBinding

class FamilyIdShowFragment : BaseLayoutFragment2(R.layout.fragment_support_family_show_family_id) {
    private val binding: FragmentSupportFamilyShowFamilyIdBinding by ViewBindingDelegate()
    /**
     * Read lazily and forced non-null, so the fragment must be created with ARG_FAMILY_NAME set,
     * or joinFamily throws when it creates the group.
     */
    private val familyName by lazy { requireArguments().getString(ARG_FAMILY_NAME)!! }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput() = false

    override fun getClassName() = "JTFamilyShowFamilyIDSupportFragment"

    override fun getTrackFrom() = ""

    // Back is swallowed while the button is loading
    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the press, so the user cannot leave while createGroup is
        // pending; stopLoading in doFinally ends this.
        return if (binding.tvContinue.isLoading) true else super.onBackPressedSupport()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        val familyId: String = JTProfileManager.getInstance().familyId
        binding.titleText.text = JTFamilyUtils.formatFamilyId(familyId)

        // The click stream stays open until DESTROY_VIEW, so each tap runs joinFamily again.
        ViewClickObservables.clicks(binding.tvContinue)
            .doOnNext { joinFamily() }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    private fun navigateBack() {
        // The activity checks come first, so inside either activity a FamilyNameFragment on the
        // stack is never popped to.
        when {
            activity is JTSignUpSupportActivity -> {
                JTSignUpSupportActivity.startFromSupportFragment(this)
            }
            activity is JTFamilyCreateNewFamilySupportActivity -> {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            findFragment(FamilyNameFragment::class.java) != null -> {
                popTo(FamilyNameFragment::class.java, true)
            }
            else -> {
                pop()
            }
        }
    }

    private fun joinFamily() {
        FamilyTracker.trackFamilyCreateClick(requireActivity())

        val realm = MainRealmHolder.obtainMainRealm()
        val group = GroupSync.findSelfGroup(realm)
        // An existing self group counts as success without creating anything.
        if (group != null) {
            MessageUtils.showInfoMessage(R.string.family_create_success)
            FamilyTracker.trackFamilyCreateResult(requireActivity(), "ok")
            navigateBack()
        } else {
            // doOnError logs "fail" before onErrorResumeNext swaps the error for the dialog's
            // stream, so the subscriber never receives an error.
            GroupTasks.createGroup(context, familyName, "family", null)
                .doOnNext {
                    MessageUtils.showInfoMessage(R.string.family_create_success)
                    navigateBack()
                }.map { true }
                .doOnNext { FamilyTracker.trackFamilyCreateResult(requireActivity(), "ok") }
                .doOnError { FamilyTracker.trackFamilyCreateResult(requireActivity(), "fail") }
                .onErrorResumeNext {
                    // doFinally sits after this swap, so loading stops only when the dialog's
                    // stream ends or the view is destroyed.
                    ConfirmDialog.Builder(this@FamilyIdShowFragment)
                        .setTitle(getString(R.string.create_family_failed_title))
                        .setMessage(getString(R.string.create_family_failed_message))
                        .setConfirmText(getString(R.string.create_family_failed_confirm))
                        .build().observe()
                }
                .doOnSubscribe { startLoading() }
                .doFinally { stopLoading() }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
        }
    }

    private fun startLoading() {
        binding.tvContinue.startLoading()
    }

    private fun stopLoading() {
        binding.tvContinue.stopLoading()
    }

    companion object {
        private const val ARG_FAMILY_NAME = "arg_family_name"
    }
}
