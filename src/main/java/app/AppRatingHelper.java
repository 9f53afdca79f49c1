/*
 * Decides whether to ask the user for an in-app rating and acts on the answer. Features report a
 * trigger through the flag methods, which set a bit in the shared static ratingFlags and post a
 * RatingEvent. checkPending later picks one set bit, and showRating checks suppression and clears
 * every bit. showRatingSheet shows the dialog and stores the current version code, so the same
 * feature is not asked again in that version. Once the five-star marker key exists in AppSettings,
 * no rating is offered again, and openStoreAndRecord sets that marker whether or not the store
 * opened.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.ui.settings.FeedbackNavActivity;

import account.EventBus;
import account.store.AppSettings;

import app.analytics.events.EventTracker;
import app.analytics.events.FirstRateTracker;
import app.analytics.events.MeTracker;
import app.config.ConfigManager;
import app.res.StringIds;
import app.util2.MessageUtils;
import app.util2.StoreChannel;

import rating.RatingDialogs;
import rating.RatingEvent;

/**
 * In-app rating helpers
 */
public abstract class AppRatingHelper {
    // Pending rating triggers: 1 = IM, 2 = call, 4 = sensitive album, 8 = live location
    public static int ratingFlags;
    /**
     * 展示弹框
     */
    public static boolean shouldShowRating(@NonNull Context context, int liked) {
        // The five-star marker is checked before any per-feature check, so a user who has already
        // gone to the store is never asked again.
        if (hasRatedFiveStars()) {
            return false;
        }
        // liked is one feature bit (1, 2, 4 or 8), and the prompt shows only if the version stored
        // for that feature is below the current version code.
        return !isRatingSuppressed(context, liked);
    }

    public static void openFeedback(@NonNull Context context) {
        EventTracker.trackWithPairs("rate_negative_comments");
        BaseActivity.launchActivity(context, FeedbackNavActivity.class);
    }

    /**
     * Maps a feature bit to the name passed to the dialog and to tracking; any value other than 2,
     * 4 or 8, including 1, gives "messages".
     */
    public static String featureName(int liked) {
        switch (liked) {
            case 4:
                return "sensitive";
            case 2:
                return "call";
            case 1:
            default:
                return "messages";
            case 8:
                return "location";
        }
    }

    /**
     * 打开三方应用商店
     */
    public static void openStore(@NonNull Context context, @NonNull String appId) {
        try {
            Uri uri;
            // Amazon builds use the Amazon Appstore URI scheme and all others the Google Play
            // market scheme; if no app handles the URI, startActivity throws and the error message
            // is shown instead.
            if (StoreChannel.isAmazon()) {
                uri = Uri.parse("amzn://apps/android?p=" + appId);
            } else {
                uri = Uri.parse("market://details?id=" + appId);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            MessageUtils.showErrorMessage(StringIds.storeUnavailable);
        }
    }

    /**
     * Does the same store launch for this app's own package and returns whether the activity
     * started.
     */
    public static boolean openStoreAndRecord(@NonNull Context context, @NonNull String fromValue) {
        try {
            Uri uri;
            if (StoreChannel.isAmazon()) {
                uri = Uri.parse("amzn://apps/android?p=" + context.getPackageName());
            } else {
                uri = Uri.parse("market://details?id=" + context.getPackageName());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MessageUtils.showErrorMessage(StringIds.storeUnavailable);
            return false;
        } finally {
            MeTracker.rateUs(fromValue);
            if(!hasRatedFiveStars()) {
                markFiveStarsClicked();
            }
        }
    }

    /**
     * 相同版本只展示一次
     */
    public static boolean isRatingSuppressed(Context context, int liked) {
        // A version code of 0 is treated as unknown and suppresses the prompt; saveShowVersion
        // stores nothing in the same case.
        int currentVersionCode = DeviceInfoKt.getVersionCode(context);
        if (currentVersionCode == 0) {
            return true;
        }

        int showedVc = 0;
        // Unknown bits read the IM key, just as featureName falls back to messages.
        switch (liked) {
            case 1:
            default:
                //IM
                showedVc = AppSettings.getInt("key_rate_im_show_version");
                break;
            case 2:
                //call
                showedVc = AppSettings.getInt("key_rate_call_show_version");
                break;
            case 4:
                //sa
                showedVc = AppSettings.getInt("key_rate_sensitive_control_show_version");
                break;
            case 8:
                //lo
                showedVc = AppSettings.getInt("key_rate_live_location_show_version");
                break;
        }

        // Example: stored 42 with current 42 suppresses the prompt, and after an update to 43 the
        // prompt can show again.
        boolean suppressed = showedVc >= currentVersionCode;
        return suppressed;
    }

    public static boolean hasRatedFiveStars() {
        // Only the presence of the key counts, not the value stored under it.
        return AppSettings.containsKey("key_rate_a_five_clicked");
    }

    public static int getCallRateMinutes() {
        return ConfigManager.getInt("rateCallMinutes", 1);
    }

    public static int getImReceivedCount() {
        return ConfigManager.getInt("rateImReceivedCount", 5);
    }

    public static int getImSentCount() {
        return ConfigManager.getInt("rateImSentCount", 5);
    }

    public static void saveShowVersion(@NonNull Context context, int liked) {
        //IM，Call,Sensitive control,Location
        int currentVersionCode = DeviceInfoKt.getVersionCode(context);
        if (currentVersionCode == 0) {
            return;
        }
        // Unlike isRatingSuppressed there is no default branch, so a bit other than 1, 2, 4 or 8
        // stores nothing.
        switch (liked) {
            case 1:
                AppSettings.putInt("key_rate_im_show_version", currentVersionCode);
                break;
            case 2:
                AppSettings.putInt("key_rate_call_show_version", currentVersionCode);
                break;
            case 4:
                AppSettings.putInt("key_rate_sensitive_control_show_version", currentVersionCode);
                break;
            case 8:
                AppSettings.putInt("key_rate_live_location_show_version",currentVersionCode);
        }
    }


    public static void markFiveStarsClicked() {
        AppSettings.putBoolean("key_rate_a_five_clicked",true);
    }

    public static void flagCall() {
        // OR keeps earlier pending bits, so several features can wait at once, and the posted
        // event lets subscribers react right away.
        ratingFlags |= 2;
        EventBus.INSTANCE.post(new RatingEvent(2));
    }

    public static void flagIm() {
        ratingFlags |= 1;
        EventBus.INSTANCE.post(new RatingEvent(1));
    }

    public static void flagLocation() {
        ratingFlags |= 8;
        EventBus.INSTANCE.post(new RatingEvent(8));
    }

    public static void flagSensitive() {
        ratingFlags |= 4;
        EventBus.INSTANCE.post(new RatingEvent(4));
    }

    public static void checkPending(@NonNull Fragment fragment) {

        // Only the first set bit, in the order IM, call, sensitive, location, is considered, and
        // showRating then clears the remaining bits.
        if ((ratingFlags & 1) == 1) {
            showRating(fragment, 1);
        } else if ((ratingFlags & 2) == 2) {
            showRating(fragment, 2);
        } else if ((ratingFlags & 4) == 4) {
            showRating(fragment, 4);
        } else if ((ratingFlags & 8) == 8) {
            showRating(fragment, 8);
        }
    }

    public static void showRating(@NonNull Fragment fragment, int liked) {

        String featureName = AppRatingHelper.featureName(liked);
        Context context = fragment.requireContext();
        if (AppRatingHelper.shouldShowRating(context, liked)) {
            showRatingSheet(fragment, liked, featureName);
        }
        // Cleared whether or not the sheet showed, so all pending triggers are dropped after one
        // check.
        ratingFlags = 0;
    }

    public static void showRatingSheet(@NonNull Fragment fragment, int liked, String featureName) {

        DialogFragment bottomSheet = RatingDialogs.Companion.newInstance(liked, featureName);
        FragmentManager cfm = fragment.getChildFragmentManager();
        // The sheet goes into the fragment's child manager, which ties it to that fragment's
        // lifecycle. The version is saved right after show, so the feature stays suppressed even
        // if the user dismisses the sheet without rating.
        bottomSheet.show(cfm, "JTRatingBottomSheetFragment");
        Context context = fragment.requireContext();
        AppRatingHelper.saveShowVersion(context, liked);
        FirstRateTracker.firstRateShow(featureName);
    }
}
