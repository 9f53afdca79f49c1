/*
 * Supplies the family edition's answers to the shared ProHelper hooks: the selectable launcher
 * icons, the launch layout and its three animated titles, the home menu, product and platform
 * strings, the default VIP type and benefit sections, and notification guide data. The three
 * secondaryNav methods each pack a person's uid and display name under the same two keys and open
 * a different fragment through NavigationUtils. The only state it touches is the AppSettings flag
 * that limits the live location guide to one showing, and every list and object is built fresh on
 * each call. @Keep stops code shrinking from removing or renaming the class.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import app.icon.JTAppIcon;
import app.calllog.CallLogFragment;
import app.chat.FamilySensitiveFragment;
import app.dialog2.ConfirmDialog;
import ids.AnimationIds;
import ids.BrIds;
import ids.ColorIds;
import ids.IconNames;
import ids.IconRes;
import ids.NavigationMenuIds;
import ids.StringIdConstants;
import ixvavik.FamilyKidsParentControlFragment;
import app.ui.item.TitledOption;
import notification.NotificationKind;
import io.reactivex.rxjava3.core.Observable;
import account.store.AppSettings;
import app.system.LocaleUtils;
import app.util2.NavigationUtils;
import app.util2.SdkVersion;
import app.util2.StoreChannel;
import app.vip.PlanGroup;
import app.vip.VipBenefitsFactory;

import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.purchase.VipType;

import java.util.Arrays;
import java.util.List;

@Keep
public class JTFamilyProHelper extends ProHelper {

    @Override
    public List<JTAppIcon> getAppIconList() {
        // The fourth argument runs from 0 to 8 in list order. The default entry takes its
        // component from getDefaultAppIconComponent, and each other entry names a fixed splash
        // activity component. Arrays.asList gives a fixed-size list, so callers cannot add or
        // remove entries.
        return Arrays.asList(
                new JTAppIcon(IconRes.appIconDefault, IconNames.appIconDefault, getDefaultAppIconComponent(), 0, false),
                new JTAppIcon(IconRes.appIcon1, IconNames.appIcon1, "com.zenrimex.cyvabex.ui.splash.SplashActivity1", 1, true),
                new JTAppIcon(IconRes.appIcon2, IconNames.appIcon2, "com.zenrimex.cyvabex.ui.splash.SplashActivity2", 2, true),
                new JTAppIcon(IconRes.appIcon3, IconNames.appIcon3, "com.zenrimex.cyvabex.ui.splash.SplashActivity3", 3, true),
                new JTAppIcon(IconRes.appIcon4, IconNames.appIcon4, "com.zenrimex.cyvabex.ui.splash.SplashActivity4", 4, true),
                new JTAppIcon(IconRes.appIcon5, IconNames.appIcon5, "com.zenrimex.cyvabex.ui.splash.SplashActivity5", 5, true),
                new JTAppIcon(IconRes.appIcon6, IconNames.appIcon6, "com.zenrimex.cyvabex.ui.splash.SplashActivity6", 6, true),
                new JTAppIcon(IconRes.appIcon7, IconNames.appIcon7, "com.zenrimex.cyvabex.ui.splash.SplashActivity7", 7, true),
                new JTAppIcon(IconRes.appIcon8, IconNames.appIcon8, "com.zenrimex.cyvabex.ui.splash.SplashActivity8", 8, true)
        );
    }

    @Override
    public int getIconCyvaBexTeamResId(Context context) {
        return IconRes.cyvabexTeam;
    }

    @Override
    public int getLaunchLayoutId() {
        return BrIds.launch;
    }

    @Override
    public List<TitledOption> getLaunchAnimationList(Context context) {
        // Each title is read from resources in the current locale and wrapped in a builder so that
        // colour spans can be laid over it.
        final SpannableStringBuilder stringBuilder1 = new SpannableStringBuilder(context.getString(StringIdConstants.launchTitle1));
        final SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(context.getString(StringIdConstants.launchTitle2));
        final SpannableStringBuilder stringBuilder3 = new SpannableStringBuilder(context.getString(StringIdConstants.launchTitle3));

        // The highlight offsets are fixed character positions, so they are applied only when the
        // app language is English. The English strings must be at least 25, 38 and 31 characters
        // long for the three spans to fit, and every other language gets plain titles.
        if ("en".equalsIgnoreCase(LocaleUtils.getAppLocale().getLanguage())) {
            // With SPAN_INCLUSIVE_EXCLUSIVE the colour covers characters 9 to 24, and text
            // inserted at the span's start is coloured while text inserted at its end is not.
            stringBuilder1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.launchHighlight1)),
                    9, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.launchHighlight2)),
                    18, 38, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorIds.launchHighlight3)),
                    12, 31, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Animations and titles are paired by position, so the first animation always shows the
        // first title, and Kotlin's listOf returns a read-only list.
        return kotlin.collections.CollectionsKt.listOf(new TitledOption[]{
                new TitledOption(AnimationIds.launch1, stringBuilder1),
                new TitledOption(AnimationIds.launch2, stringBuilder2),
                new TitledOption(AnimationIds.launch3, stringBuilder3)
        });
    }

    @Override
    public int getNavigationMenuResId(Context context) {
        return NavigationMenuIds.home;
    }

    @Override
    public String getProduct() {
        return "family";
    }

    @Override
    public String getPlatform() {
        final String channel = StoreChannel.getChannel();
        // The store channel must contain "Family", and the prefix before it gives the platform.
        // For a channel "xFamily" the prefix is "x" and the result is "android.x", while
        // "amazonFamily" gives just "amazon". If "Family" is absent, indexOf returns -1 and
        // substring throws.
        final String platform = channel.substring(0, channel.indexOf("Family"));
        return !"amazon".equals(platform) ? "android." + platform : "amazon";
    }

    @Override
    public List<PlanGroup> getVipBenefitInfoList(Context context, @Nullable String selectedVipType) {

        return VipBenefitsFactory.buildBenefitSections();
    }

    @Override
    public String getDefVipType() {
        return VipType.Family.getValue();
    }

    @Override
    public void secondaryNavToFamilySensitive(Context context, Person person) {
        // All three navigation methods build the same arguments, the uid under key_uid and the
        // display name under key_displayName, so each target fragment must read those keys.
        Bundle args = new Bundle();
        args.putString("key_uid", person.getUid());
        args.putString("key_displayName", person.getDisplayName());
        NavigationUtils.launchMainFragment(context, FamilySensitiveFragment.class, args);
    }

    @Override
    public void secondaryNavToFamilyKidsFriendControl(Context context, Person person) {
        Bundle args = new Bundle();
        args.putString("key_uid", person.getUid());
        args.putString("key_displayName", person.getDisplayName());
        NavigationUtils.launchMainFragment(context, CallLogFragment.class, args);
    }

    @Override
    public void secondaryNavToFamilyKidsParentControl(Context context, Person person) {
        Bundle args = new Bundle();
        args.putString("key_uid", person.getUid());
        args.putString("key_displayName", person.getDisplayName());
        NavigationUtils.launchMainFragment(context, FamilyKidsParentControlFragment.class, args);
    }

    @Override
    public Observable<Boolean> showLiveLocationGuide(Fragment host) {
        // The guide is shown only once
        if (AppSettings.containsKey("live_location_guide_showed")) {
            // Once the key exists, whatever value it holds, callers get a single false and no
            // dialog.
            return Observable.just(false);
        }
        // The flag is written before the dialog appears, so the guide is not offered again even if
        // the user dismisses it or the host goes away before an answer. The returned observable
        // emits whatever the dialog reports.
        AppSettings.putBoolean("live_location_guide_showed", true);
        return new ConfirmDialog.Builder(host)
                .setTitle(host.getString(StringIdConstants.liveLocationGuideTitle))
                .setMessage(host.getString(StringIdConstants.liveLocationGuideMessage))
                .setGravity(GravityCompat.START)
                .setConfirmText(host.getString(StringIdConstants.liveLocationGuideConfirm))
                .build()
                .observe();
    }

    @Override
    public NotificationKind getNotificationGuideInfo() {
        // A new anonymous NotificationKind is built on each call, and its id and label come
        // straight from IconRes.
        return new NotificationKind() {
            @Override
            public int getId() {
                return IconRes.notificationGuide;
            }

            @Override
            public int getLabel(Context context) {
                return IconRes.notificationGuideLabel;
            }

            @Override
            public int getPriority() {
                // The result depends on the running SDK: Oreo and later get one resource, and
                // older systems get the legacy one.
                return SdkVersion.isAtLeastOreo() ? IconRes.notificationGuideOreo : IconRes.notificationGuideLegacy;
            }
        };
    }
}
