/*
 * Supplies app services through one shared instance that InstanceHolder picks by reflection,
 * falling back to this base class. The base class returns a remote config store, a billing manager
 * when the named store package is available, a privacy summary string, and push start and stop
 * through PushRegistrar. Its notification methods do nothing.
 */
package com.zenrimex.cyvabex.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import billing.BillingService;

import app.config.OnlineConfig;
import app.config.RemoteConfigStore;

import app.billing.PlayBillingManager;

import app.push.PushRegistrar;

import app.res.StringIds;

@Keep
public class JusHelper {

    public static JusHelper getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Creates the named class through its public no-argument constructor; any Throwable, such as a
     * missing class, gives null. The cast to T is unchecked, so a class of the wrong type fails
     * only where the caller uses the result.
     */
    public static <T> T getInstanceForName(String name) {
        try {
            Class<?> cls = Class.forName(name);
            return (T) cls.newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    public OnlineConfig getConfigOnline() {
        return new RemoteConfigStore();
    }

    @Nullable
    public BillingService getIAPManager(Context context) {
        // Gives null when BillingService reports the package unavailable, so callers must handle a
        // missing billing manager.
        if (BillingService.Companion.isAvailable(context, "com.android.vending")) {
            return new PlayBillingManager(context);
        } else {
            return null;
        }
    }

    public @StringRes
    int getPrivacySummaryResId() {
        return StringIds.privacy_summary;
    }

    public boolean startPush(final Context context) {
        return PushRegistrar.start(context);
    }

    /**
     * The context is not used; only the refresh flag reaches PushRegistrar.
     */
    public boolean stopPush(Context context, boolean refreshCyvabexToken) {
        return PushRegistrar.stop(refreshCyvabexToken);
    }

    public void clearNotAppNotifications(Context context) {

    }

    public boolean handleNotificationPushIntentIfNeed(final Context context, Intent intent) {
        return false;
    }

    public abstract static class InstanceHolder {
        public static final JusHelper instance;

        static {
            // Tries the first name, then the second; a new base JusHelper is used only if both
            // return null.
            JusHelper helper = getInstanceForName("com.zenrimex.cyvabex.JusamazonHelper");
            if (helper == null) {
                helper = getInstanceForName("com.zenrimex.cyvabex.JuscHelper");
            }
            instance = helper == null ? new JusHelper() : helper;
        }

        public static JusHelper get() {
            return instance;
        }
    }
}
