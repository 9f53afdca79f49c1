/*
 * Lets the user pick a server environment and override its app key, router and access entry, and
 * returns the values for the current environment. The selected type string is stored under
 * environment_type and turned into an index by its position in the environmentTypes string array.
 * Overrides are stored per index under keys of the form "index;key", so each environment keeps its
 * own values. getAppKey, getRouter and getAccessEntry return a non-empty override if there is one,
 * and otherwise fall back to per-index defaults read from the credential JSON. For production, the
 * router and access entry are chosen by country or store channel.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.CredentialHolder;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import account.store.AppSettings;
import app.config.ConfigManager;
import app.menu.OptionsMenuFragment;
import app.res.RemoteConfigDefaults;
import app.res.ResourceIds2;
import app.res.ValidationResIds;
import app.res.ViewIds;
import app.system.AppUtils;
import app.system.LocaleUtils;
import app.util2.StoreChannel;

import java.util.Locale;

public class EnvironmentActivity extends BaseActivity {

    @Override
    public String getLogTag() {
        return "EnvironmentActivity";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ViewIds.fragmentContainer, new EnvironmentFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.layoutActivityFragment;
    }

    @Override
    public String getTitleText() {
        return "Environment";
    }

    @Override
    public String getTrackFrom() {
        return "environment";
    }


    /**
     * Only environment_type gets its listener in onCreatePreferences. The three text fields get
     * theirs in refreshSummaries, which runs at creation and after every change.
     */
    public static class EnvironmentFragment extends OptionsMenuFragment implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(RemoteConfigDefaults.environmentPreferences);
            findPreference("environment_type").setOnPreferenceChangeListener(this);
            refreshSummaries();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // A null value becomes "", so it is stored as an empty override, which the getters
            // treat as "use the default".
            String value = newValue == null ? "" : newValue.toString();
            String key = preference.getKey();
            if ("environment_type".equals(key)) {
                // After the type changes, the refreshSummaries call below recomputes the index, so
                // the text fields switch to that environment's stored overrides.
                AppSettings.putString("environment_type", value);
            } else if ("environment_app_key".equals(key)) {
                // An override is filed under the environment selected at the moment of the edit.
                storeValue(getEnvironmentIndex(requireContext()), "environment_app_key", value);
            } else if ("environment_router".equals(key)) {
                storeValue(getEnvironmentIndex(requireContext()), "environment_router", value);
            } else if ("environment_access_entry".equals(key)) {
                storeValue(getEnvironmentIndex(requireContext()), "environment_access_entry", value);
            }
            refreshSummaries();
            return true;
        }

        /**
         * types[index] is in range because the index comes from the same array, or is 0 when
         * nothing matches. This assumes the array has at least one entry.
         */
        public final void refreshSummaries() {
            int index = getEnvironmentIndex(requireContext());

            String[] types = getEnvironmentTypes(requireContext());
            String type = types[index];
            findPreference("environment_type").setSummary(type);

            EditTextPreference appKey = findPreference("environment_app_key");
            appKey.setOnPreferenceChangeListener(this);
            String appKeyValue = getStoredValue(index, "environment_app_key");
            appKey.setSummary(appKeyValue);
            // Only the app key also receives a default value. Router and access entry get a
            // summary only.
            appKey.setDefaultValue(appKeyValue);

            EditTextPreference router = findPreference("environment_router");
            router.setOnPreferenceChangeListener(this);
            router.setSummary(getStoredValue(index, "environment_router"));

            EditTextPreference accessEntry = findPreference("environment_access_entry");
            accessEntry.setOnPreferenceChangeListener(this);
            accessEntry.setSummary(getStoredValue(index, "environment_access_entry"));
        }

        /**
         * Linear search for the stored type string. If it is unset (stored default "") or matches
         * no entry, the result is 0, so the first array entry acts as the default environment.
         */
        public static int getEnvironmentIndex(Context context) {
            String[] types = getEnvironmentTypes(context);

            String type = AppSettings.getStringOrDefault("environment_type", "");
            for (int i = 0; i < types.length; i++) {
                if (TextUtils.equals(type, types[i])) {
                    return i;
                }
            }
            return 0;
        }

        public static String[] getEnvironmentTypes(Context context) {
            return context.getResources().getStringArray(ValidationResIds.environmentTypes);
        }

        public static String getAppKey(Context context) {
            int index = getEnvironmentIndex(context);
            String appKey = getStoredValue(index, "environment_app_key");
            if (TextUtils.isEmpty(appKey)) {
                appKey = getDefaultAppKey(index);
            }
            return appKey;
        }

        public static String getRouter(Context context) {
            int index = getEnvironmentIndex(context);
            String router = getStoredValue(index, "environment_router");
            if (TextUtils.isEmpty(router)) {
                router = getDefaultRouter(context, index);
            }
            return router;
        }

        public static String getAccessEntry(Context context) {
            int index = getEnvironmentIndex(context);
            String accessEntry = getStoredValue(index, "environment_access_entry");
            if (TextUtils.isEmpty(accessEntry)) {
                accessEntry = getDefaultAccessEntry(index);
            }
            return accessEntry;
        }

        /**
         * For example, index 2 with "environment_router" reads key "2;environment_router". A
         * missing key yields "".
         */
        public static String getStoredValue(int index, String key) {
            String indexedKey = index + ";" + key;
            return AppSettings.getStringOrDefault(indexedKey, "");
        }

        public static void storeValue(int index, String key, String value) {
            String indexedKey = index + ";" + key;
            AppSettings.putString(indexedKey, value);
        }

        /**
         * Index 0 and any index outside 1 to 3 use the production key. The other indexes map 1 to
         * development, 2 to lab and 3 to test.
         */
        public static String getDefaultAppKey(int index) {
            switch (index) {
                case 0:
                    return CredentialHolder.getCredential().optString("production_app_key");
                case 3:
                    return CredentialHolder.getCredential().optString("test_app_key");
                case 2:
                    return CredentialHolder.getCredential().optString("lab_app_key");
                case 1:
                    return CredentialHolder.getCredential().optString("development_app_key");
                default:
                    return CredentialHolder.getCredential().optString("production_app_key");
            }
        }

        /**
         * The default branch covers index 0 and any index outside 1 to 3. If ConfigManager
         * supplies a TLS router, that value is returned unchanged. Otherwise a country is resolved
         * in this order: the profile country (only when auto-login is non-empty), then the SIM
         * country, then the system locale, then "86" for a custom channel. "86", or "CN" in any
         * case, picks the China router. For example, no login and SIM "cn" give "CN" and therefore
         * production_router_china.
         */
        public static String getDefaultRouter(Context context, int index) {
            String routerTls;
            switch (index) {
                default:
                    routerTls = ConfigManager.getRouterTls();
                    if (TextUtils.isEmpty(routerTls)) {
                        String cyvabexCountry = "";
                        if (!AppSettings.getAutoLogin().isEmpty()) {
                            cyvabexCountry = JTProfileManager.getInstance().getUeCountryCode();
                        }
                        String country = TextUtils.isEmpty(cyvabexCountry) ? AppUtils.getSimCountryCode(context) : cyvabexCountry;
                        if (TextUtils.isEmpty(country)) {
                            country = LocaleUtils.getSystemLocale().getCountry();
                        }
                        if (TextUtils.isEmpty(country)) {
                            if (StoreChannel.isCustomChannel()) {
                                country = "86";
                            }
                        }
                        if (!TextUtils.isEmpty(country) &&
                                ("86".equals(country) || "CN".equals(country.toUpperCase(Locale.US)))) {
                            routerTls = CredentialHolder.getCredential().optString("production_router_china");
                        } else {
                            routerTls = CredentialHolder.getCredential().optString("production_router");
                        }
                        // The IPv6 suffix is appended only to routers built from the credential,
                        // never to the one from ConfigManager.
                        routerTls += ConfigManager.getRouterIpv6();
                    }
                    break;
                case 3:
                    routerTls = CredentialHolder.getCredential().optString("test_router");
                    break;
                case 2:
                    routerTls = CredentialHolder.getCredential().optString("lab_router");
                    break;
                case 1:
                    routerTls = CredentialHolder.getCredential().optString("development_router");
                    break;
            }
            return routerTls;
        }

        /**
         * Unlike the router, the production choice here never consults the SIM or the locale. Only
         * a custom channel, or a logged-in profile with country "86", selects the China entry.
         */
        public static String getDefaultAccessEntry(int index) {
            switch (index) {
                case 3:
                    return CredentialHolder.getCredential().optString("test_access_entry");
                case 2:
                    return CredentialHolder.getCredential().optString("lab_access_entry");
                case 1:
                    return CredentialHolder.getCredential().optString("development_access_entry");
                default:
                    if (StoreChannel.isCustomChannel() ||
                            (
                                    !AppSettings.getAutoLogin().isEmpty() &&
                                            "86".equals(JTProfileManager.getInstance().getUeCountryCode())
                            )
                    ) {
                        return CredentialHolder.getCredential().optString("production_access_entry_china");
                    } else {
                        return CredentialHolder.getCredential().optString("production_access_entry");
                    }
            }
        }

    }
}
