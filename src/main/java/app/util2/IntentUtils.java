/*
 * Helpers for starting activities and reading layout direction. One starts an intent through a
 * PendingIntent with a direct-start fallback, one opens an SMS compose screen for a number, and
 * one decides whether the current locale lays text out right to left. OverlayUtils uses the last
 * to place its close button.
 */
package app.util2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.LocaleList;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public abstract class IntentUtils {

    // Starts the intent through a PendingIntent and falls back to a direct start if it was cancelled.
    public static void launchIntent(Context context, Intent intent) {
        // Request code 0 with the default flags is used for every intent passed in.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.defaultFlags());
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            context.startActivity(intent);
        }
    }

    /** Opens the SMS app with a new message to the given number. */
    public static void sendSms(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + phone));
        // NEW_TASK lets the SMS screen start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isRtlLayout(Context context) {
        Resources resources = context.getResources();
        Locale currentLocale;
        if (SdkVersion.isAtLeastNougat()) {
            LocaleList locales = resources.getConfiguration().getLocales();
            // From Nougat on, this picks the first configured locale that the app's assets
            // support, so the direction follows the language the app can actually show. Older
            // versions use the single configuration locale.
            currentLocale = locales.getFirstMatch(resources.getAssets().getLocales());
        } else {
            currentLocale = resources.getConfiguration().locale;
        }
        return TextUtilsCompat.getLayoutDirectionFromLocale(currentLocale) == View.LAYOUT_DIRECTION_RTL;
    }
}
