/*
 * Shows the app's notification settings in one of two states, depending on whether the system
 * allows the app's notifications. When they are blocked, only an entry that asks for the
 * notification permission or opens system settings is visible. When they are allowed, a
 * problems-guide entry is shown and, on Android 8.0 and later, per-channel entries that open the
 * system channel screen, each styled by its channel's state. refreshPreferences recomputes this on
 * every onResume, so changes made in system settings appear on return, and onDestroyView calls
 * SettingsUtil.syncNotificationSetting.
 */
package com.zenrimex.cyvabex.ui.settings

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.view.CustomGeneralPreference
import com.cyvabex.view.CustomGeneralPreferenceCategory
import com.tbruyelle.rxpermissions3.RxPermissions
import account.store.AppSettings
import app.ringtone.ContextRx
import app.system.AppUtils
import app.util2.ActivityUtil
import app.util2.DeviceChecker
import app.util2.LogUtil
import util.PermissionHelper
import app.util2.SdkVersion
import notification.NotificationHelper2

class NotificationsNavFragment : BaseToolbarFragment(), Preference.OnPreferenceClickListener {

    /**
     * Assigned only on Oreo and later, like the three channel entries below; every access must sit
     * behind SdkVersion.isAtLeastOreo() or the lateinit read throws.
     */
    private lateinit var mPreferenceSoundAndVibrations: CustomGeneralPreferenceCategory
    private lateinit var mPreferenceNotifications: CustomGeneralPreference
    private lateinit var mPreferenceProblems: CustomGeneralPreference
    private lateinit var mPreferenceMessages: CustomGeneralPreference
    private lateinit var mPreferenceIncomingCalls: CustomGeneralPreference
    private lateinit var mPreferenceOngoingCalls: CustomGeneralPreference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_notifications_2)

        mPreferenceNotifications = findPreference<CustomGeneralPreference>("settings_notifications")!!.apply {
            onPreferenceClickListener = this@NotificationsNavFragment
        }
        // Always styled as off, since refreshPreferences shows it only while notifications are
        // blocked.
        stylePreference(mPreferenceNotifications, false, getString(R.string.notifications_off_summary))
        mPreferenceProblems = findPreference<CustomGeneralPreference>("settings_notification_problems")!!.apply {
            onPreferenceClickListener = this@NotificationsNavFragment
        }
        if (SdkVersion.isAtLeastOreo()) {
            mPreferenceSoundAndVibrations = findPreference<CustomGeneralPreferenceCategory>("settings_sounds_and_vibrations")!!
            mPreferenceMessages = findPreference<CustomGeneralPreference>("settings_messages")!!.apply {
                onPreferenceClickListener = this@NotificationsNavFragment
            }
            mPreferenceIncomingCalls = findPreference<CustomGeneralPreference>("settings_incoming_calls")!!.apply {
                onPreferenceClickListener = this@NotificationsNavFragment
            }
            mPreferenceOngoingCalls = findPreference<CustomGeneralPreference>("settings_ongoing_calls")!!.apply {
                onPreferenceClickListener = this@NotificationsNavFragment
            }
        } else {
            // Below Oreo the channel category is removed from the screen and its lateinit fields
            // stay unassigned.
            AppUtils.removePreferenceByKey(findPreference<PreferenceGroup>("settings_notifications_screen")!!, "settings_sounds_and_vibrations")
        }

        // If notifications are blocked at creation, the permission is requested without the
        // settings fallback, and the entries are set at once rather than waiting for onResume.
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            requestNotificationPermission(false)
            refreshPreferences()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView; requireContext still works here because the fragment
        // stays attached until onDetach.
        SettingsUtil.syncNotificationSetting(requireContext())
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "settings_notification_problems" -> openNotificationProblemsGuide(requireContext(), "notification")
            "settings_notifications" -> {
                requestNotificationPermission(true)
            }

            "settings_messages" -> {
                if (SdkVersion.isAtLeastOreo()) openChannelSettings(0)
            }

            "settings_incoming_calls" -> {
                if (SdkVersion.isAtLeastOreo()) openChannelSettings(2)
            }

            "settings_ongoing_calls" -> {
                if (SdkVersion.isAtLeastOreo()) openChannelSettings(3)
            }
        }
        // Returning true marks every click as handled, including keys this when does not list.
        return true
    }

    override fun onResume() {
        refreshPreferences()
        super.onResume()
    }

    override fun getToolbarTitle() = getString(R.string.notifications)

    override fun getClassName() = "NotificationsNavFragment"

    override fun getTrackFrom() = "notification"

    fun openChannelSettings(channelType: Int) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
            // 0 selects the message channel and 2 the call channel, both read from AppSettings;
            // any other value, 3 included, falls through to the fixed ongoing-call channel id.
            val channelId = when (channelType) {
                0 -> AppSettings.getRingtoneImChannelId(context)
                2 -> AppSettings.getRingtoneCallChannelId(context)
                else -> "com.zenrimex.cyvabex.ongoing.call"
            }
            putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        }
        startActivity(intent)
    }

    @SuppressLint("CheckResult", "InlinedApi")
    fun requestNotificationPermission(toSettings: Boolean) {
        if (SdkVersion.isAtLeastAndroid13()) {
            // Read before the request because the rationale flag can change once the dialog is
            // answered. Settings open only on a denial where the flag was false both before and
            // after the request.
            val rationaleBefore = PermissionHelper.shouldShowRationale(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)
            RxPermissions(this)
                .requestEach(Manifest.permission.POST_NOTIFICATIONS)
                .doOnNext {
                    if (toSettings && !it.granted && !it.shouldShowRequestPermissionRationale && !rationaleBefore) ContextRx.openNotificationSettings(requireContext())
                }
                .subscribe()
        } else if (toSettings) {
            ContextRx.openNotificationSettings(requireContext())
        }
    }

    fun refreshPreferences() {
        // The app-wide switch drives visibility first; per-channel state is read only when that
        // switch is on.
        val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        if (!enabled) {
            mPreferenceNotifications.isVisible = true
            mPreferenceProblems.isVisible = false
            if (SdkVersion.isAtLeastOreo()) {
                mPreferenceSoundAndVibrations.isVisible = false
            }
        } else {
            mPreferenceNotifications.isVisible = false
            mPreferenceProblems.isVisible = true
            if (SdkVersion.isAtLeastOreo()) {
                mPreferenceSoundAndVibrations.isVisible = true
                // messages
                if (NotificationHelper2.isChannelEnabled(requireContext(), 0)) {
                    if (!NotificationHelper2.isChannelAlertEnabled(requireContext(), 0)) {
                        stylePreference(mPreferenceMessages, false, getString(R.string.notification_channel_limited_summary))
                    } else {
                        stylePreference(mPreferenceMessages, true)
                    }
                } else {
                    stylePreference(mPreferenceMessages, false, getString(R.string.messages_notifications_off_summary))
                }
                // incoming calls
                if (NotificationHelper2.isChannelEnabled(requireContext(), 2)) {
                    if (!NotificationHelper2.isChannelAlertEnabled(requireContext(), 2)) {
                        stylePreference(mPreferenceIncomingCalls, false, getString(R.string.notification_channel_limited_summary))
                    } else {
                        stylePreference(mPreferenceIncomingCalls, true)
                    }
                } else {
                    stylePreference(mPreferenceIncomingCalls, false, getString(R.string.incoming_calls_notifications_off_summary))
                }
                // ongoing calls
                if (NotificationHelper2.isChannelEnabled(requireContext(), 3)) {
                    stylePreference(mPreferenceOngoingCalls, true)
                } else {
                    stylePreference(mPreferenceOngoingCalls, false, getString(R.string.ongoing_calls_notifications_off_summary))
                }
            }
        }
    }

    /**
     * Enabled means no icon (resource 0), the primary title color, 12dp vertical padding and the
     * default null summary, which clears any earlier summary. Disabled means the theme icon, the
     * disabled title color, the given summary and 18dp.
     */
    fun stylePreference(preference: CustomGeneralPreference, enabled: Boolean, summary: String? = null) {
        preference.setIconResource(if (enabled) 0 else ActivityUtil.getAttrResourceId(this, R.attr.icon))
        preference.setTitleColor(ActivityUtil.getAttrColor(this, if (enabled) android.R.attr.textColorPrimary else R.attr.setting_title_disable))
        preference.summary = summary
        preference.setVerticalPadding(ActivityUtil.dp2px(this, if (enabled) 12F else 18F))
    }

    companion object {

        /**
         * Logs the device ROM and opens the guide page in WebViewActivity with that ROM as a query
         * parameter, passing from through to the launch.
         */
        fun openNotificationProblemsGuide(context: Context, from: String) {
            LogUtil.debug("NotificationsActivity", "launchNotificationProblemsGuideWeb, rom:" + DeviceChecker.getRom())
            WebViewActivity.launch(context, String.format("https://messenger.example/app/notificationSettings/?rom=%s", DeviceChecker.getRom()), null, from)
        }

    }
}
