/*
 * Builds the settings menu from a preference resource. Entries that do not apply to the current
 * store channel, kids mode or Android version are removed, and each remaining entry gets a click
 * handler that either navigates to another fragment or opens a web page. onCreatePreferences does
 * all setup and registers with EventBus, and onDestroy unregisters. Two refresh paths keep the
 * warning colours current: profile change events refresh the account entry, and each onResume
 * refreshes the notifications entry. The check-update entry shows one of two dialogs depending on
 * whether VersionChecker reports an update.
 */
package com.zenrimex.cyvabex.ui.usercenter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import app.VersionChecker
import app.analytics.events.EventTracker
import app.dialog2.ConfirmDialog
import app.res.RemoteConfigDefaults
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.res.ViewIds
import app.system.LocaleUtils
import app.system.MtcDelegate
import app.system.removePreferenceByKey
import app.util2.IntentUtils2
import app.util2.SdkVersion
import app.util2.StoreChannel
import app.util2.clickWithTrigger
import app.util2.getColorFromAttr
import app.util2.getResourceIdFromAttr
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.getAppPackageName
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.settings.VersionActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.view.CustomGeneralPreference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingNavFragment : BaseToolbarFragment() {
    /**
     * Assigned in onCreatePreferences before refreshAccountPreference runs and before the EventBus
     * registration, so the event handler never sees it uninitialised.
     */
    private lateinit var mPreferenceAccount: CustomGeneralPreference
    private lateinit var mPreferenceScreen: PreferenceScreen
    /**
     * Nullable because the notifications key may be absent from the resource. In that case
     * refreshNotificationsPreference changes nothing.
     */
    private var notificationsPreference: CustomGeneralPreference? = null

    override fun getToolbarTitle(): String {
        return getString(StringIds.settings)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.settings_preferences)
        // The !! lookups here and below throw if the resource lacks the key. Each key must
        // therefore exist in settings_preferences unless it is looked up with a nullable result.
        mPreferenceScreen = findPreference("general_screen")!!
        // The parent-only entry is kept only in kids mode and removed otherwise.
        val useParentalControl = StoreChannel.isKidsMode()
        if (useParentalControl) {
            // parent
            val preferenceParentOnly = findPreference<CustomGeneralPreference>("settings_parent_only")!!
            preferenceParentOnly.setSummary(ProHelper.getInstance().parentalControlSummaryResId)
            // The passcode request runs first, and the new parental control is set only when it
            // emits, through flatMap. The summary is re-read from ProHelper after each emission so
            // it reflects the new state.
            clickWithTrigger(preferenceParentOnly) {
                ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.ParentalPasscode)
                        .flatMap { ProHelper.getInstance().setNewParentalControl(this) }
                        .doOnNext {
                            preferenceParentOnly.setSummary(ProHelper.getInstance().parentalControlSummaryResId)
                        }.subscribe()
            }
        } else {
            mPreferenceScreen.removePreferenceByKey("settings_parent_only")
        }
        // The two legal web-page entries appear only for the custom channel outside kids mode.
        // Both are removed in every other case.
        if (StoreChannel.isCustomChannel() && !StoreChannel.isKidsMode()) {
            // privacy check list
            val preferencePrivacyCheckList = findPreference<Preference>("privacy_check_list")!!
            clickWithTrigger(preferencePrivacyCheckList) {
                WebViewActivity.launch(requireContext(), "https://www.vendor.example/cn/privacy-checklist")
            }
            val preferenceThirdSdkList = findPreference<Preference>("third_sdk_list")!!
            clickWithTrigger(preferenceThirdSdkList) {
                WebViewActivity.launch(requireContext(), "https://www.vendor.example/cn/legal/app-sdk")
            }
        } else {
            mPreferenceScreen.removePreferenceByKey("privacy_check_list")
            mPreferenceScreen.removePreferenceByKey("third_sdk_list")
        }
        // account
        mPreferenceAccount = findPreference("settings_account")!!
        clickWithTrigger(mPreferenceAccount) {
            navigateTo(ViewIds.accountFragment)
        }
        // The language entry needs Nougat or later. Below that it is removed from the screen.
        if (SdkVersion.isAtLeastNougat()) {
            val pref = findPreference<CustomGeneralPreference>("settings_language")!!
            val items = LocaleUtils.getLanguageOptions(requireContext())
            // The list is empty when the app follows the system locale. The summary then falls
            // back to the first option's label.
            val locs = AppCompatDelegate.getApplicationLocales()
            // Each option's locale is "language;country". An option matches on its language (on its
            // country only when no language matches), and options with fewer than two parts are
            // skipped. For example, app locale zh-TW with options "zh;CN" and "zh;TW" gives two
            // matches, and the country check picks "zh;TW".
            pref.summary = if (!locs.isEmpty) {
                // Only the first application locale is compared against the options.
                val loc = locs.get(0)!!
                val optionsList = ArrayList<LocaleUtils.LanguageOption>()
                // 收集所有符合条件的选项
                items!!.forEach {
                    val s = it.locale.split(";")
                    if (s.size > 1
                            && loc.language.equals(s[0], ignoreCase = true)) {
                        optionsList.add(it)
                    }
                }
                when {
                    // 1. 如果只有一个匹配项，直接返回该项
                    optionsList.size == 1 -> {
                        optionsList[0]
                    }
                    // 2. 如果有多个匹配项，尝试找到与 loc.country 相同（忽略大小写）的
                    optionsList.size > 1 -> {
                        val exactCountryMatch = optionsList.firstOrNull {
                            loc.country.equals(it.locale.split(";")[1], ignoreCase = true)
                        }
                        if (exactCountryMatch != null) {
                            exactCountryMatch
                        } else {
                            // 如果没有匹配的，返回第二个
                            optionsList[1]
                        }
                    }
                    // 3. 如果没有语言匹配项，返回国家相同的选项，否则返回默认的第一个选项
                    else -> {
                        // This branch compares country codes across all options, whatever their
                        // language, and takes the first option when none matches.
                        items.firstOrNull { loc.country.equals(it.locale.split(";").getOrNull(1), ignoreCase = true) } ?: items[0]
                    }
                }
            } else {
                items[0]
            }.label
            clickWithTrigger(pref) {
                // On Android 13 and later the system per-app language page is tried first. On
                // older versions intent is null.
                val intent = if (SdkVersion.isAtLeastAndroid13()) {
                    Intent(Settings.ACTION_APP_LOCALE_SETTINGS)
                        .setData(Uri.parse("package:" + pref.context.getAppPackageName()))
                } else null
                // The in-app language fragment opens whenever the intent is null or startIntent
                // returns anything other than true.
                if (intent?.let { IntentUtils2.startIntent(pref.context, it, false, false) } != true) {
                    navigateTo(ViewIds.languageFragment)
                }
            }
        } else {
            mPreferenceScreen.removePreferenceByKey("settings_language")
        }
        // notifications
        val preferenceNotifications = findPreference<CustomGeneralPreference>("settings_notifications")
        if (preferenceNotifications != null) {
            clickWithTrigger(preferenceNotifications) {
                navigateTo(ViewIds.notificationsFragment)
            }
        }
        // Stored so that onResume can restyle the entry, even when it is null.
        notificationsPreference = preferenceNotifications
        // privacy
        val preferencePrivacy = findPreference<Preference>("settings_privacy")!!
        clickWithTrigger(preferencePrivacy) {
            navigateTo(ViewIds.privacyFragment)
        }
        // chats
        val preferenceChats = findPreference<Preference>("settings_chats")!!
        clickWithTrigger(preferenceChats) {
            navigateTo(ViewIds.chatsFragment)
        }
        // call
        val preferenceCall = findPreference<Preference>("settings_call")!!
        clickWithTrigger(preferenceCall) {
            navigateTo(ViewIds.callFragment)
        }
        // feedback
        val mPrefFeedback = findPreference<Preference>("me_help_feedback")!!
        clickWithTrigger(mPrefFeedback) {
            navigateTo(ViewIds.feedbackFragment)
            // The feedback event is tracked after navigation is started.
            EventTracker.trackWithPairs("me_about_feedback")
        }
        // application
        val preferenceCheckUpdate = findPreference<Preference>("settings_check_update")!!
        clickWithTrigger(preferenceCheckUpdate) {
            onCheckUpdateClicked()
        }
        val preferenceAbout = findPreference<Preference>("me_about")!!
        clickWithTrigger(preferenceAbout) {
            navigateTo(ViewIds.aboutFragment)
            EventTracker.trackWithPairs("me_about")
        }
        // Sets the initial account colour. Later changes arrive through onUserProfileChangedEvent.
        refreshAccountPreference()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreatePreferences, so this fragment stops receiving
        // profile events once destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the notification state each time the fragment becomes visible, so a change made
        // elsewhere shows on return.
        refreshNotificationsPreference()
    }

    private fun refreshNotificationsPreference() {
        // When enabled, the icon resource is 0 (no icon) and the title uses the primary text
        // colour. When disabled, the attention icon and attention colour are shown.
        val enable = SettingsUtil.syncNotificationSetting(requireContext())
        notificationsPreference?.apply {
            setIconResource(
                if (enable) 0 else getResourceIdFromAttr(
                    ResourceIdsPrimary.iconAttention
                )
            )
            setTitleColor(
                getColorFromAttr(
                    if (enable) {
                        android.R.attr.textColorPrimary
                    } else ResourceIdsPrimary.colorAttention
                )
            )
        }
    }

    /**
     * Delivered on the main thread because the handler changes preference views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        // && binds tighter than ||, so kids mode gates only the two due-date keys. The name,
        // linked-account and parent-phone keys trigger a refresh in every mode.
        if (event.payload.has("Basic.NickName")
            || event.payload.has("Ue.Google")
            || event.payload.has("Ue.Huawei")
            || event.payload.has("parentPhone")
            || StoreChannel.isKidsMode() && (event.payload.has("familyMemberDue") || event.payload.has(
                "kidsVipDue"
            ))
        ) {
            refreshAccountPreference()
        }
    }

    private fun refreshAccountPreference() {
        // The title turns the attention colour while needsProfileSetup(true) is true, and uses the
        // primary text colour otherwise.
        mPreferenceAccount.setTitleColor(getColorFromAttr(
            if (SettingsUtil.needsProfileSetup(true)
            ) {
                ResourceIdsPrimary.colorAttention
            } else {
                android.R.attr.textColorPrimary
            }
        ))
    }

    private fun onCheckUpdateClicked() {
        // A null or empty update string means no update is available, which shows the up-to-date
        // dialog. Any other value shows the update prompt.
        if (VersionChecker.getAvailableUpdate(context).isNullOrEmpty()) {
            showVersionDialog()
        } else {
            showLogoutConfirmDialog()
        }
    }

    private fun showVersionDialog() {
        // Informational only: a single confirm button, and the result is ignored.
        ConfirmDialog.Builder(this)
                .setTitle(MtcDelegate.getAppName(context) + " " + VersionActivity.getVersionName(context))
                .setMessage(getString(StringIds.version_up_to_date))
                .setConfirmText(getString(StringIds.ok))
                .build()
                .observe()
                .subscribe()
    }

    private fun showLogoutConfirmDialog() {
        // The update string is fetched again here and appended after the localized message.
        ConfirmDialog.Builder(this)
            .setMessage(getString(StringIds.new_version_available) + " " + VersionChecker.getAvailableUpdate(context))
            .setConfirmText(getString(StringIds.update))
            .setCancelText(getString(StringIds.cancel))
            .build()
            .observe()
            .filter { it }
            .doOnNext {
                // Runs only on confirm, because filter passes true results alone. Cancel emits
                // false and nothing happens.
                IntentUtils2.openAppStore(context)
            }.subscribe()
    }

    override fun getClassName(): String {
        // Returns a fixed name instead of a reflected one.
        return "SettingNavFragment"
    }

    override fun getTrackFrom(): String {
        // Returns "setting" as this screen's tracking origin.
        return "setting"
    }

    companion object
}
