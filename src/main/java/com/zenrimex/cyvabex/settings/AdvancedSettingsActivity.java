/*
 * Builds a settings screen whose check boxes, lists and text fields mirror call and provisioning
 * options held by MtcCallDb and MtcProvDb. The activity only hosts AdvancedSettingsFragment. In
 * onCreatePreferences the fragment reads each current native value to set its widget, and
 * onPreferenceChange writes every edit back and then calls Mtc_ProfSaveProvision. Two flags, test
 * mode and 720p, live in AppSettings instead and are read through the static helpers at the
 * bottom. Click handlers open EnvironmentActivity or share the Realm database and the log
 * directory.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.ui.settings.TrafficModeNavFragment;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProvDb;

import account.store.AppSettings;
import app.menu.OptionsMenuFragment;
import app.message.MainRealmHolder;
import app.res.ResourceIds2;
import app.res.RemoteConfigDefaults;
import app.res.StringIds;
import app.res.ViewIds;
import app.system.AppUtils;
import app.system.MtcDelegate;
import app.util2.FileUtils;
import app.util2.MessageUtils;
import util.PermissionHelper;
import app.util2.SdkVersion;

import java.io.File;

public class AdvancedSettingsActivity extends BaseActivity {

    @Override
    public String getLogTag() {
        return "AdvancedSettingsActivity";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, new AdvancedSettingsFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.layoutActivityFragment;
    }

    @Override
    public String getTitleText() {
        return getString(StringIds.advancedSettingsTitle);
    }

    @Override
    public String getTrackFrom() {
        return "advancedSettings";
    }


    /**
     * The fragment is its own change and click listener. Each key is registered in
     * onCreatePreferences and dispatched by string in the two callbacks, so a new key in the
     * preference XML needs entries in both places to have any effect.
     */
    public static class AdvancedSettingsFragment extends OptionsMenuFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(RemoteConfigDefaults.advancedSettingsPreferences);

            findPreference("version_advanced_environment").setOnPreferenceClickListener(this);

            CheckBoxPreference arcTcp = findPreference("version_advanced_arc_tcp");
            // Each check box is seeded from the stored native value, so the screen shows the live
            // setting rather than the XML default.
            arcTcp.setChecked(MtcProvDb.Mtc_ProvDbGetArcTcpMode());
            findPreference("version_advanced_arc_tcp").setOnPreferenceChangeListener(this);

            CheckBoxPreference arcRudp = findPreference("version_advanced_arc_rudp");
            arcRudp.setChecked(MtcCallDb.Mtc_CallDbGetArcRudpMode());
            findPreference("version_advanced_arc_rudp").setOnPreferenceChangeListener(this);

            CheckBoxPreference compressSdp = findPreference("version_advanced_sdp_compress");
            compressSdp.setChecked(MtcCallDb.Mtc_CallDbGetSdpComp());
            findPreference("version_advanced_sdp_compress").setOnPreferenceChangeListener(this);

            ListPreference srtp = findPreference("version_advanced_srtp");
            // The list index is derived from two native fields. A crypto type of 0 gives index 0.
            // A nonzero type with RTCP encryption off gives 1, and with it on gives 2. The RTP
            // encrypt flag is not read, because onPreferenceChange always sets it together with
            // the RTCP flag.
            int srtpValueIndex = 0;
            if (MtcCallDb.Mtc_CallDbGetSrtpCryptoType() != 0) {
                if (!MtcCallDb.Mtc_CallDbGetSrtpEncryptRtcp()) {
                    srtpValueIndex = 1;
                } else {
                    srtpValueIndex = 2;
                }
            }
            srtp.setValueIndex(srtpValueIndex);
            // The summary shows the entry value string, not the display label.
            srtp.setSummary(srtp.getValue());
            srtp.setOnPreferenceChangeListener(this);

            // The native mode number is used directly as the list index, so it must lie within the
            // list's entries. For example, mode 2 selects the third entry.
            int resolutionControlMode = (int) MtcCallDb.Mtc_CallDbGetResolutionControlMode();
            ListPreference resolutionControlModePreference = findPreference("version_advanced_resolution_control_mode");
            resolutionControlModePreference.setValueIndex(resolutionControlMode);
            resolutionControlModePreference.setSummary(resolutionControlModePreference.getValue());
            resolutionControlModePreference.setOnPreferenceChangeListener(this);

            CheckBoxPreference videoAutoResize = findPreference("version_advanced_video_auto_resize");
            videoAutoResize.setChecked(MtcCallDb.Mtc_CallDbGetResolutionControl());
            findPreference("version_advanced_video_auto_resize").setOnPreferenceChangeListener(this);

            // The bitrate is converted to text because EditTextPreference holds strings. Its
            // summary and default show the current native value.
            String fixBitRate = String.valueOf(MtcCallDb.Mtc_CallDbGetVideoArsFixBitrate());
            EditTextPreference videoFixBitrate = findPreference("version_advanced_video_fix_bitrate");
            videoFixBitrate.setSummary(fixBitRate);
            videoFixBitrate.setDefaultValue(fixBitRate);
            videoFixBitrate.setOnPreferenceChangeListener(this);

            CheckBoxPreference videoNAck = findPreference("version_advanced_video_nack");
            videoNAck.setChecked(MtcCallDb.Mtc_CallDbGetVideoNackEnable());
            findPreference("version_advanced_video_nack").setOnPreferenceChangeListener(this);

            CheckBoxPreference audioNAck = findPreference("version_advanced_audio_nack");
            audioNAck.setChecked(MtcCallDb.Mtc_CallDbGetAudioNackEnable());
            findPreference("version_advanced_audio_nack").setOnPreferenceChangeListener(this);

            CheckBoxPreference audioRed = findPreference("version_advanced_audio_red");
            audioRed.setChecked(MtcCallDb.Mtc_CallDbGetAudioRed());
            findPreference("version_advanced_audio_red").setOnPreferenceChangeListener(this);

            // These two options come from AppSettings via the static helpers, not from the native
            // databases.
            CheckBoxPreference testMode = findPreference("version_advanced_test_mode");
            testMode.setChecked(isTestMode());
            findPreference("version_advanced_test_mode").setOnPreferenceChangeListener(this);

            CheckBoxPreference resolution720PTest = findPreference("version_advanced_resolution_720p");
            resolution720PTest.setChecked(isResolution720pEnabled());
            findPreference("version_advanced_resolution_720p").setOnPreferenceChangeListener(this);

            // The export items act on click, not on a value change.
            findPreference("version_export_realm").setOnPreferenceClickListener(this);
            findPreference("version_export_mtclog").setOnPreferenceClickListener(this);
        }

        /**
         * Returns true so the preference keeps the new value. The one exception is a bitrate that
         * does not parse: returning false rejects the edit and the old value stays. The Boolean
         * cases skip the native write when newValue is not a Boolean, but still return true.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            switch (key) {
                case "version_advanced_arc_tcp":
                    if (newValue instanceof Boolean) {
                        MtcProvDb.Mtc_ProvDbSetArcTcpMode((Boolean) newValue);
                        // Every native-backed case follows its setter with Mtc_ProfSaveProvision,
                        // so the change is saved along with the provisioning.
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_arc_rudp":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetArcRudpMode((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_sdp_compress":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetSdpComp((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                // Index 0 sets crypto type 0 and leaves the other flags untouched. Index 1 sets
                // type 1 with RTP authentication and no encryption. Any other index, including the
                // -1 that findIndexOfValue returns for an unknown value, sets type 1 with both RTP
                // and RTCP encrypted.
                case "version_advanced_srtp":
                    ListPreference srtp = (ListPreference) preference;
                    String value = (String) newValue;
                    srtp.setSummary(value);
                    int index = srtp.findIndexOfValue(value);
                    if (index == 0) {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(0);
                    } else {
                        MtcCallDb.Mtc_CallDbSetSrtpCryptoType(1);
                        MtcCallDb.Mtc_CallDbSetSrtpAuthRtp(true);
                        if (index == 1) {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(false);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(false);
                        } else {
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtp(true);
                            MtcCallDb.Mtc_CallDbSetSrtpEncryptRtcp(true);
                        }
                    }
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                // This is the inverse of the read in onCreatePreferences: the chosen entry's
                // position is stored as the native mode.
                case "version_advanced_resolution_control_mode":
                    ListPreference resolutionControlModePreference = (ListPreference) preference;
                    String resolutionControlModeValue = (String) newValue;
                    resolutionControlModePreference.setSummary(resolutionControlModeValue);
                    int resolutionControlModeIndex = resolutionControlModePreference.findIndexOfValue(resolutionControlModeValue);
                    MtcCallDb.Mtc_CallDbSetResolutionControlMode(resolutionControlModeIndex);
                    MtcProf.Mtc_ProfSaveProvision();
                    break;
                case "version_advanced_video_auto_resize":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetResolutionControl((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_video_fix_bitrate":
                    // Input such as "800" is saved as 800. Text like "12a" or an empty string
                    // makes parseInt throw, and the catch returns false to refuse the edit, so
                    // nothing native is written.
                    try {
                        int kbps = Integer.parseInt((String) newValue);
                        preference.setSummary(String.valueOf(kbps));
                        preference.setDefaultValue(String.valueOf(kbps));
                        MtcCallDb.Mtc_CallDbSetVideoArsFixBitrate(kbps);
                        MtcProf.Mtc_ProfSaveProvision();
                    } catch (Throwable e) {
                        return false;
                    }
                    break;
                case "version_advanced_video_nack":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetVideoNackEnable((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_nack":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioNackEnable((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                case "version_advanced_audio_red":
                    if (newValue instanceof Boolean) {
                        MtcCallDb.Mtc_CallDbSetAudioRed((Boolean) newValue);
                        MtcProf.Mtc_ProfSaveProvision();
                    }
                    break;
                // Both of these cases write only to AppSettings and skip the provisioning save.
                // Each cast assumes the value is a Boolean.
                case "version_advanced_test_mode":
                    AppSettings.putBoolean("version_advanced_test_mode", (Boolean) newValue);
                    break;
                case "version_advanced_resolution_720p":
                    // Besides storing the flag, this also resets the traffic modes; see
                    // applyResolution720p.
                    applyResolution720p((Boolean) newValue);
                    break;
            }
            return true;
        }

        /**
         * The environment check is a separate if, so it is evaluated before the export chain.
         * Every click returns true to mark it handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("version_advanced_environment".equals(key)) {
                openEnvironment();
            }
            if ("version_export_realm".equals(key)) {
                exportRealm();
            } else if ("version_export_mtclog".equals(key)) {
                exportMtcLogs();
            }
            return true;
        }

        /**
         * A copy of the main Realm is written to export.realm in the external cache and then
         * offered through a share chooser. Any earlier copy is deleted first, because Realm's
         * writeCopyTo refuses a destination file that already exists.
         */
        public void exportRealm() {
            File output = new File(requireActivity().getExternalCacheDir(), "export.realm");
            //noinspection ResultOfMethodCallIgnored
            output.delete();
            MainRealmHolder.obtainMainRealm().writeCopyTo(output);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            Uri outputUri;
            if (SdkVersion.isAtLeastNougat()) {
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                outputUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", output);
            } else {
                outputUri = Uri.fromFile(output);
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, outputUri);
            sendIntent.setType("plain/text");
            startActivity(Intent.createChooser(sendIntent, "Send Realm"));
        }

        /**
         * Asks for write-storage permission, and only emissions with the permission granted reach
         * exportMtcLog. A denial ends the chain without any message.
         */
        public final void exportMtcLogs() {
            PermissionHelper.Companion.requestWriteStorage(this)
                    .filter(permissionState -> isChecked(permissionState))
                    .doOnNext(permissionState -> exportMtcLog(permissionState))
                    .subscribe();
        }

        /**
         * Filter predicate for exportMtcLogs: passes only when the permission state reports
         * granted.
         */
        public static boolean isChecked(PermissionHelper.PermissionState permissionState) {
            return permissionState.granted;
        }

        /**
         * On Android 10 and later the destination is the app's own external files directory;
         * earlier versions use a folder at the external storage root. The folder is cleared first
         * so old logs do not mix with the new copy. A non-empty path from copyDirectory counts as
         * success, and an empty or null result as failure.
         */
        private void exportMtcLog(PermissionHelper.PermissionState permissionState) {
            String dstPath;
            if (SdkVersion.isAtLeastAndroid10()) {
                dstPath = requireContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "MtcLog";
            } else {
                dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CyvaBex MtcLog";
            }
            AppUtils.deleteRecursively(new File(dstPath));
            String output = FileUtils.copyDirectory(MtcDelegate.getLogDir(getContext()), dstPath);
            if (!TextUtils.isEmpty(output)) {
                MessageUtils.showInfoMessage("Export successfully in: " + output);
            } else {
                MessageUtils.showErrorMessage("Export failed, please try again.");
            }
        }

        /**
         * Launches EnvironmentActivity, where the server environment and its overrides are edited.
         */
        public final void openEnvironment() {
            BaseActivity.launchActivity(requireActivity(), EnvironmentActivity.class);
        }

        /**
         * Stores the flag, then resets both the default and the current traffic mode to 0 through
         * the shared TrafficModeNavFragment helper. This happens in both directions, when the flag
         * is switched on or off.
         */
        public final void applyResolution720p(boolean enabled) {
            AppSettings.putBoolean("version_advanced_resolution_720p", enabled);

            TrafficModeNavFragment.TrafficModeHelper trafficModeHelper = TrafficModeNavFragment.helper;
            trafficModeHelper.saveDefaultMode(0);
            trafficModeHelper.saveTrafficMode(0);
        }
    }


    /**
     * Defaults to false when the flag has never been stored.
     */
    public static boolean isTestMode() {
        return AppSettings.getBoolean("version_advanced_test_mode", false);
    }

    /** The second-phone test setting that requests carry; this screen offers none, so it is null. */
    public static Object secondPhoneSetting() {
        return null;
    }

    /**
     * Defaults to false when unset. It is written by applyResolution720p.
     */
    public static boolean isResolution720pEnabled() {
        return AppSettings.getBoolean("version_advanced_resolution_720p", false);
    }
}
