package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.DeviceInfoKt;

import app.system.AppUtils;

import androidx.fragment.app.Fragment;

import app.group.MessageSender;
import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;

import com.zenrimex.cyvabex.calllog.CallLogKt;
import com.zenrimex.cyvabex.model.Person;

public abstract class StoreChannel {
    public static String channel;
    public static boolean kidsMode;
    public static boolean familyMode;

    public static String getChannel() {
        return channel;
    }

    /**
     * Must run before the channel and mode checks. Until then channel is null and every store
     * check returns false.
     */
    public static void initChannel(Context context) {
        channel = AppUtils.getMetaDataString(context, "STORE_CHANNEL");
        String packageName = DeviceInfoKt.getPackageName(context);
        // "kids" is tested first, so a name containing both sets only kidsMode. The flags are
        // never reset to false.
        if (packageName.contains("kids")) kidsMode = true;
        else if (packageName.contains("family")) familyMode = true;
    }

    public static boolean isAmazon() {
        // The store checks are case-sensitive prefix matches: "googleplay_beta" counts as Google
        // Play.
        return !TextUtils.isEmpty(channel) && channel.startsWith("amazon");
    }

    public static boolean isCustomChannel() {
        return false;
    }

    public static boolean isFamilyMode() {
        return familyMode;
    }

    public static boolean isGooglePlay() {
        return !TextUtils.isEmpty(channel) && channel.startsWith("googleplay");
    }

    public static boolean isNormalMode() {
        return !kidsMode && !familyMode;
    }

    public static boolean isKidsMode() {
        return kidsMode;
    }

    public static boolean isSamsungStore() {
        return !TextUtils.isEmpty(channel) && channel.startsWith("samsung");
    }

    /** The channel for requests; empty until initChannel has run. */
    public static String getStoreChannel() {
        return channel == null ? "" : channel;
    }

    /** Stores other than Google Play take payments through their own billing. */
    public static boolean isAlternative() {
        return !TextUtils.isEmpty(channel) && !isGooglePlay();
    }

    // The build modes under the names that screens and bindings use.
    public static boolean isKids() { return isKidsMode(); }
    public static boolean hasKidsChannel() { return isKidsMode(); }
    public static boolean isKidsEdition() { return isKidsMode(); }
    public static boolean isKidsPro() { return isKidsMode(); }
    /** Whether tablets may show the home screen in two panes (JTApp.padLayoutEnabled). */
    public static boolean isPadLayoutSupported() { return com.zenrimex.cyvabex.JTApp.padLayoutEnabled; }
    public static boolean isFamily() { return isFamilyMode(); }
    public static boolean isFamilyChannel() { return isFamilyMode(); }
    public static boolean isKidsChannel() { return isKidsMode(); }
    public static boolean getFamilyMode() { return isFamilyMode(); }
    public static boolean isDefaultMode() { return isNormalMode(); }
    /** Kids and family builds show moments as a main tab. */
    public static boolean isMainTabMode() { return !isNormalMode(); }
    /** Kids builds show chat items without their frames. */
    public static boolean isReducedUi() { return isKidsMode(); }
    /** Kids builds must enter a phone number. */
    public static boolean isSkipDisabled() { return isKidsMode(); }
    /** The extra form options exist in the normal build only. */
    public static boolean isSupported() { return isNormalMode(); }

    /** The custom channel's sign-up goes on in the sign-up activity to its guides and finish. */
    public static boolean isSignUpActivityFlow() { return isCustomChannel(); }

    /**
     * Shares a friend with other people: the picker opens, and each person picked gets the
     * friend's name card as a message.
     */
    public static void shareFriend(Fragment fragment, Person friend) {
        new PickUserDialogLauncher.Builder(fragment.getChildFragmentManager(), "type_share").build().observe()
                .cast(PeopleGroup.class)
                .flatMapIterable(result -> result.getPeople())
                .ofType(Person.class)
                .doOnNext(picked -> MessageSender.sendMessage(CallLogKt.createNameCardLog(picked, friend)))
                .subscribe();
    }
}
