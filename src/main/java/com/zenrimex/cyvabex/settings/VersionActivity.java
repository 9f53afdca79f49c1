package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.TimestampSync;

import res.R;

import app.system.MtcDelegate;

import app.util2.StoreChannel;

import app.menu.OptionsMenuFragment;

public class VersionActivity extends BaseActivity {
    @Override
    public String getLogTag() {
        return "VersionActivity";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // only on first creation avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new VersionPreferenceFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.version);
    }

    @Override
    public String getTrackFrom() {
        return "version";
    }

    /** The fragment's version name, for the settings screen's version dialog. */
    public static String getVersionName(Context context) {
        return VersionPreferenceFragment.getVersionName(context);
    }

    public static class VersionPreferenceFragment extends OptionsMenuFragment implements Preference.OnPreferenceClickListener {

        public static String getCopyright(Context context) {
            // The year comes from the server time that TimestampSync reports, not the device
            // clock. It is formatted as four digits in the US locale, and the app name is the
            // second format argument.
            return context.getString(R.string.copyright, new SimpleDateFormat("yyyy", Locale.US).format(new Date(TimestampSync.instance.getServerTime2())),
                    MtcDelegate.getAppName(context));
        }

        public static String getVersionWithBuild(Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                String versionCodeStr = Integer.toString(packageInfo.versionCode);
                // Keeps only the last five digits of versionCode. For example, versionCode
                // 123456789 with versionName "1.2" gives "1.2 (56789)".
                String buildStr = versionCodeStr.substring(versionCodeStr.length() - 5);
                versionCodeStr = packageInfo.versionName + " (" + buildStr + ")";
                return versionCodeStr;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // Returned when the package info lookup fails.
            return "";
        }

        public static String getVersionName(Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                // For example, versionName "1.2" gives "v 1.2".
                return "v " + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
                return "";
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.version);
            findPreference("version_appname").setTitle(MtcDelegate.getAppName(requireContext()));
            // Version, build and store channel are joined with spaces, for example "1.2 (56789)
            // channel".
            findPreference("version_appname").setSummary(getVersionWithBuild(requireContext()) + " " + StoreChannel.getChannel());
            findPreference("version_avatar").setSummary(MtcVer.Mtc_GetAvatarVersion());
            findPreference("version_grape").setSummary(Zmf.getVersion());
            findPreference("version_jsm").setSummary(MtcConf.Mtc_GetJsmVersion());
            findPreference("version_lemon").setSummary(MtcVer.Mtc_GetLemonVersion());
            findPreference("version_melon").setSummary(MtcMedia.Mtc_GetMelonVersion());
            findPreference("version_watermelon").setSummary(MtcMedia.Mtc_GetMmeVersion());
            // Only this row has a click listener, so onPreferenceClick sees only this key in
            // practice.
            findPreference("version_advanced").setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("version_advanced".equals(preference.getKey())) {
                BaseActivity.launchActivity(requireActivity(), AdvancedSettingsActivity.class);
            }
            // Reports every click as handled, whatever its key.
            return true;
        }
    }
}
