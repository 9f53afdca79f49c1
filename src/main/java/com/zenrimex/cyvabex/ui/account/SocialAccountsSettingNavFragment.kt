/*
 * Shows whether Google and Huawei sign-in are linked to the current profile, and lets the user
 * link or unlink each one. Tapping a row goes through onPreferenceClick: a blank stored id starts
 * bindProvider, otherwise two confirmation dialogs come before an unbind request. refreshSummaries
 * redraws both rows at creation and whenever an EventBus profile event touches the Ue.Google or
 * Ue.Huawei keys. The EventBus registration in onCreatePreferences is paired with unregister in
 * onDestroy, while every Rx chain is disposed at DESTROY_VIEW.
 */
package com.zenrimex.cyvabex.ui.account

import account.NetworkTransformers.timeoutTransformer as applyReconnectTimeout
import account.UeRequests.unbindRelationship
import androidx.databinding.DataBindingUtil
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import auth.GoogleAuth
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.helpers.HuaweiLoginHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.view.CustomGeneralPreference
import app.dialog2.ConfirmDialog
import app.databinding.ToolbarBinding
import app.dialog.MessageDialogFragment
import app.errors.ErrorCodeException
import org.greenrobot.eventbus.ThreadMode
import app.system.AppUtils.removePreferenceByKey
import io.reactivex.rxjava3.core.Observable
import res.AttrIds
import res.LayoutIds
import app.res.RemoteConfigDefaults
import app.res.StringIds
import account2.SocialUserInfo
import account2.SocialBindFlow.bindSocialUser
import util.getThemeColor
import util.setPreferenceClick
import util.showErrorMessage

class SocialAccountsSettingNavFragment : BaseToolbarFragment(), Preference.OnPreferenceClickListener {

    /**
     * Holds the user returned by the most recent provider sign-in, so a forced rebind after error
     * reason 0 can resend it without signing in again.
     */
    private var accountInfo: SocialUserInfo? = null

    private val googlePreference by lazy {
        // The Google row must exist in the loaded resource; the !! makes first access throw
        // otherwise.
        val googlePreference = findPreference<CustomGeneralPreference>("google")!!
        setPreferenceClick(googlePreference) { onPreferenceClick(googlePreference) }
        googlePreference
    }

    private val huaweiPreference by lazy {
        // This is nullable because onCreatePreferences may already have removed the row, so every
        // caller uses ?. on it.
        val huaweiPreference = findPreference<CustomGeneralPreference>("huawei")
        if (huaweiPreference != null) {
            setPreferenceClick(huaweiPreference) { onPreferenceClick(huaweiPreference) }
        }
        huaweiPreference
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.socialAccounts)

        // This runs before refreshSummaries, which is the first access of the huaweiPreference
        // lazy, so that lazy caches null for the fragment's lifetime on unsupported devices.
        if (!HuaweiLoginHelper.getInstance().isSupport(context)) {
            removePreferenceByKey(findPreference<PreferenceGroup>("social_accounts"), "huawei")
        }

        refreshSummaries()
        // Registration happens after the first refresh, and onDestroy must undo it or the bus
        // keeps a reference to this fragment.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "google" -> {
                // A null or blank stored id counts as unbound, the same test refreshSummaries
                // uses.
                if (JTProfileManager.getInstance().ueGoogle.isNullOrBlank()) {
                    bindProvider("google")
                } else {
                    // Both filters drop a false answer, so cancelling at either dialog ends the
                    // chain before any request. Unbind failures show unbindFailed in doOnError and
                    // are then swallowed by onErrorResumeWith, so the subscriber never sees an
                    // error.
                    ConfirmDialog.Builder(this)
                        .setMessage(getString(StringIds.unbindPromptMessage, getString(StringIds.google)))
                        .setConfirmText(getString(StringIds.unbindPromptConfirm))
                        .setCancelText(getString(StringIds.cancel))
                        .build()
                        .observe()
                        .filter { remove -> remove }
                        .flatMap {
                            ConfirmDialog.Builder(this)
                                .setMessage(getString(StringIds.unbindConfirmMessage, getString(StringIds.google)))
                                .setConfirmText(getString(StringIds.unbindConfirm))
                                .setCancelText(getString(StringIds.cancel))
                                .build()
                                .observe()
                        }
                        .filter { remove -> remove }
                        .flatMap { unbindRelationship("google", JTProfileManager.getInstance().ueGoogle).doOnNext {
                            // The local id is cleared only after the unbind request emits, so a
                            // failed request leaves the row shown as bound.
                            JTProfileManager.getInstance().ueGoogle = ""
                        }.doOnError { showErrorMessage(StringIds.unbindFailed) }.doOnSubscribe { MessageDialogFragment.show(this) }.doFinally { MessageDialogFragment.dismiss(this) } }
                        .onErrorResumeWith(Observable.empty())
                        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                }
            }

            "huawei" -> {
                if (JTProfileManager.getInstance().ueHuawei.isNullOrBlank()) {
                    bindProvider("huawei")
                } else {
                    ConfirmDialog.Builder(this)
                        .setMessage(getString(StringIds.unbindPromptMessage, getString(StringIds.huawei)))
                        .setConfirmText(getString(StringIds.unbindPromptConfirm))
                        .setCancelText(getString(StringIds.cancel))
                        .build()
                        .observe()
                        .filter { remove -> remove }
                        .flatMap {
                            ConfirmDialog.Builder(this)
                                .setMessage(getString(StringIds.unbindConfirmMessage, getString(StringIds.huawei)))
                                .setConfirmText(getString(StringIds.unbindConfirm))
                                .setCancelText(getString(StringIds.cancel))
                                .build()
                                .observe()
                        }
                        .filter { remove -> remove }
                        .flatMap { unbindRelationship("huawei", JTProfileManager.getInstance().ueHuawei).doOnNext {
                            // Unlike the Google branch, a successful Huawei unbind also logs out
                            // of the Huawei helper after clearing the id.
                            JTProfileManager.getInstance().ueHuawei = ""
                        }.doOnNext {
                            HuaweiLoginHelper.getInstance().logout()
                        }.doOnError { showErrorMessage(StringIds.unbindFailed) }.doOnSubscribe { MessageDialogFragment.show(this) }.doFinally { MessageDialogFragment.dismiss(this) } }
                        .onErrorResumeWith(Observable.empty())
                        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                }
            }
        }

        // The click is always reported as handled, including for keys matched by neither branch.
        return true
    }

    private fun bindProvider(ue: String) {
        // Any value other than "huawei" is treated as Google, both here and in the sign-in choice
        // below.
        val providerName = if (ue == "huawei") getString(StringIds.huawei) else getString(StringIds.google)

        // The flow signs in with the chosen provider, shows progress, stores the user, applies the
        // reconnect timeout, then binds with the force flag false.
        Observable.just(ue)
            .flatMap { mtcUserType1 ->
                if (mtcUserType1 == "huawei") HuaweiLoginHelper.getInstance().login(this) else GoogleAuth.createSignInFlow(this)
            }
            .doOnNext {
                // The progress dialog appears only once sign-in has emitted a user.
                MessageDialogFragment.show(this, getString(StringIds.bindingProgress))
            }
            .doOnNext {
                // This must run before bindSocialUser so the forced retry below has a user to
                // resend.
                accountInfo = it
            }
            .compose(applyReconnectTimeout())
            .flatMap { bindSocialUser(it, false) }
            .doOnError { MessageDialogFragment.dismiss(this) }
            .onErrorResumeNext { tr ->
                // error code 0: ask the user whether to continue, then bind again with the flag set
                if (tr is ErrorCodeException && tr.reason == 0) {
                    // Reason 0 asks the user to confirm a forced bind. A yes with a stored user
                    // calls bindSocialUser again with true. A no, or a missing user, throws in
                    // map, and onErrorResumeWith ends that branch quietly without bindFailed.
                    ConfirmDialog.Builder(this)
                        .setMessage(getString(StringIds.forceBindMessage, providerName))
                        .setConfirmText(getString(StringIds.forceBindConfirm))
                        .setCancelText(getString(StringIds.cancel))
                        .build()
                        .observe()
                        .map { byContinue ->
                            if (!byContinue || accountInfo == null) {
                                // The thrown error only serves to end the branch; the empty
                                // fallback below swallows it.
                                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
                            }
                            true
                        }
                        .flatMap {
                            // accountInfo was checked as non-null in the map step just before
                            // this.
                            bindSocialUser(accountInfo, true)
                                .doOnError { showErrorMessage(StringIds.bindFailed) }
                                .doOnSubscribe { MessageDialogFragment.show(this, getString(StringIds.bindingProgress)) }
                                .doFinally { MessageDialogFragment.dismiss(this) }
                        }
                        .onErrorResumeWith(Observable.empty())
                } else {
                    // Every other error ends with an empty stream, whose doFinally shows
                    // bindFailed. Reason -122 is the exception and ends with no message.
                    Observable.empty<Nothing>().doFinally {
                        if (!(tr is ErrorCodeException && tr.reason == -122)) {
                            showErrorMessage(StringIds.bindFailed)
                        }
                    }
                }
            }
            .doFinally {
                // This runs on completion, error or disposal, so the progress dialog is dismissed
                // even when a dismiss already ran in doOnError.
                MessageDialogFragment.dismiss(this)
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun refreshSummaries() {
        // A row counts as bound when its stored id is non-blank; for example, an id of "" gives
        // notBound.
        val googleBound = !JTProfileManager.getInstance().ueGoogle.isNullOrBlank()
        val huaweiBound = !JTProfileManager.getInstance().ueHuawei.isNullOrBlank()
        googlePreference.setSummary(if (googleBound) StringIds.bound else StringIds.notBound)
        huaweiPreference?.setSummary(if (huaweiBound) StringIds.bound else StringIds.notBound)

        // Bound rows use the theme's secondary text colour, and unbound rows use the separate
        // unboundSummaryColor attribute.
        googlePreference.setSummaryColor(
            getThemeColor(
                if (googleBound) android.R.attr.textColorSecondary else AttrIds.unboundSummaryColor
            )
        )
        huaweiPreference?.setSummaryColor(
            getThemeColor(
                if (huaweiBound) android.R.attr.textColorSecondary else AttrIds.unboundSummaryColor
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(e: JTProfileManager.LocalChangeEvent) {
        // The summaries are redrawn only when the changed payload includes one of the two social
        // keys; MAIN delivery keeps preference updates on the UI thread.
        if (e.payload.has("Ue.Google") || e.payload.has("Ue.Huawei")) refreshSummaries()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshedEvent(e: JTProfileManager.ServerRefreshEvent) {
        // Server refreshes get the same key filter as local changes.
        if (e.payload.has("Ue.Google") || e.payload.has("Ue.Huawei")) refreshSummaries()
    }

    override fun setupToolbar(container: View) {
        // The toolbar is added only to LinearLayout containers; any other container returns with
        // no toolbar.
        if (container !is LinearLayout) return
        val binding = DataBindingUtil.inflate<ToolbarBinding>(
            layoutInflater,
            LayoutIds.toolbarLayout,
            null,
            false
        )
        val toolbar = binding.toolbar
        setToolbar(toolbar)
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        inflateToolbarMenu(toolbar.menu)
        onToolbarMenuReady(toolbar.menu)
        toolbar.title = getToolbarTitle()
        // Index 0 places the toolbar above the container's existing children.
        container.addView(binding.root, 0)
    }

    override fun getTrackFrom(): String = "socialAccounts"

    override fun getClassName(): String = "SocialAccountsSettingNavFragment"

    companion object
}
