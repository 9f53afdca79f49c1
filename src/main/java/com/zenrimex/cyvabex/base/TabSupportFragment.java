/*
 * Abstract base for the main screen's tab fragments. It picks the concrete tab class, runs a
 * native ad slot, animates a connection or message sync status in the collapsing title, and builds
 * the conversation and home popup menus. The ad slot is driven by events: a show event posted on
 * the Rx EventBus, for example from onSupportVisible or after an ad finishes, clears and recycles
 * the current ad, loads a new one through a chain of tiered loaders, and puts it in adAdapter.
 * Clicking that ad expands it into an overlay, and the overlay's back event starts the cycle
 * again. Each ad view carries a tag naming the loader that made it, so expanding and recycling go
 * back to that loader. Subclasses supply the tab id, title and four ad event codes, may override
 * the toolbar and status text switches, and must set adAdapter before a show event is handled.
 */
package com.zenrimex.cyvabex.base;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewKt;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.SettingsUtil;
import com.zenrimex.cyvabex.bt.JTBTSupportActivity;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.Emitter;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.talkie.TalkieHelper;
import com.zenrimex.cyvabex.tab.JTFamilyTabChatsSupportFragment;
import com.zenrimex.cyvabex.tab.JTFamilyTabListSupportFragment;
import com.zenrimex.cyvabex.tab.JTFamilyTabLiveLocationSupportFragment;
import com.zenrimex.cyvabex.tab.JTFamilyTabMomentsSupportFragment;
import com.zenrimex.cyvabex.ui.camera.JTScanQRActivity;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationFriendDetailsFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationGroupDetailsFragment;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;
import com.zenrimex.cyvabex.ui.tab.discover.TabDiscoverSupportFragment;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTConcatBaseQuickAdapter;
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity;
import com.zenrimex.cyvabex.webview.WebViewActivity;

import app.friends2.AddFriendsSupportFragment;
import app.ads.AdTracker;
import ads.NativeAdPool;
import app.ads.ResultCode;
import app.analytics.events.TalkieTracker;
import app.calls.TabCallsSupportFragment;
import kotlin.collections.CollectionsKt;
import account.Pair;
import account.EventBus;
import common.RxHelper;
import account.ViewClickObservables;
import app.config.ConfigManager;
import contacts.TabContactsSupportFragment;
import app.calllog2.Conversation;
import errors.CancelException;
import org.greenrobot.eventbus.Subscribe;
import events.ConnectFailedEvent;
import events.ConnectedEvent;
import events.ConnectingEvent;
import app.event.DotChangedEvent;
import events.MessageRefreshedEvent;
import events.MessageRefreshingEvent;
import io.reactivex.rxjava3.exceptions.Exceptions;
import app.friend2.FriendNames;
import app.group2.ServerGroupUtilsKt;
import app.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavHostSupportFragment;
import app.ads2.NativeAds;
import mediation.TabTier4Ad;
import mtc.MtcStatus;
import nativeads.LaunchTier1Ad;
import nativeads.LaunchTier4Ad;
import nativeads.LaunchTier5Ad;
import ads.NativeAdLoader3;
import ads.NativeAdViewChecker;
import ads.SecondaryNativeAdLoader;
import nativeads.TabTier1Ad;
import nativeads.TabTier2Ad;
import nativeads.TabTier3Ad;
import account.store.AppSettings;
import res.ColorRes;
import app.res.DimenRes;
import app.res.MenuRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.ViewIds;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import app.contact2.TabSearchFragment;
import app.util2.ActivityUtil;
import app.util2.DensityUtils;
import app.util2.MenuSearchUtils;
import app.util2.MtcUserUtils;
import app.util2.OverlayUtils;
import util.PermissionHelper;
import app.util2.PinnedShortcuts;
import app.util2.SdkVersion;
import app.util2.StoreChannel;
import app.vip.VipGate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is itself the toolbar menu listener, the adapter item listener (empty defaults),
 * the click listener for ad views and the popup dismiss listener, so it is passed directly
 * wherever one is needed.
 */
public abstract class TabSupportFragment<T> extends BaseFragment implements Toolbar.OnMenuItemClickListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.OnItemChildClickListener,
        View.OnClickListener, PopupMenu.OnDismissListener {
    /**
     * Item ids for the menu built in code by showHomeMenu and matched in onHomeMenuItemClick.
     */
    public static final int MENU_HOME_NEW_CHAT = 6;
    public static final int MENU_HOME_ADD_FRIEND = 7;
    public static final int MENU_HOME_SCAN = 8;
    public static final int MENU_HOME_BLUETOOTH = 9;

    /**
     * Tag values written on ad views by the tag helpers; each names the loader that produced the
     * view, so loadAdForTag and releaseAdView can route back to it.
     */
    private static final String AD_TAG_TAB_TIER1 = "tag_tab_tier1";
    private static final String AD_TAG_TAB_TIER2 = "tag_tab_tier2";
    private static final String AD_TAG_TAB_TIER3 = "tag_tab_tier3";
    private static final String AD_TAG_TAB_TIER4 = "tag_tab_tier4";

    private static final String AD_TAG_LAUNCH_TIER1 = "tag_launch_tier1";
    private static final String AD_TAG_LAUNCH_TIER2 = "tag_launch_tier2";
    private static final String AD_TAG_LAUNCH_TIER3 = "tag_launch_tier3";
    private static final String AD_TAG_LAUNCH_TIER4 = "tag_launch_tier4";
    private static final String AD_TAG_LAUNCH_TIER5 = "tag_launch_tier5";
    private static final String AD_TAG_LAUNCH_TIER6 = "tag_launch_tier6";

    /**
     * The ad pipeline keeps at most one view here, at item 0, and reads and clears it without a
     * null check.
     */
    protected ConcatAdapter tabAdapter;
    protected TabAdAdapter adAdapter;
    /**
     * The popup currently shown; each show*Menu call replaces it, onDismiss clears it, and
     * onSupportInvisible dismisses it.
     */
    protected PopupMenu popupMenu;

    /**
     * Read once when the class loads; when false, waitForAd gives up instead of preloading if no
     * loader reports a cached ad.
     */
    private static final boolean showTabNativeAd = ConfigManager.getBoolean("showTabNativeAds", false);

    private ObjectAnimator giftBoxAnimator;
    /**
     * Toolbar view of the gift box item, captured only while the current gift URL differs from the
     * last clicked one; non-null means the box should be animated when the tab becomes visible.
     */
    private View giftBoxView;
    @Nullable
    private AvatarView userAvatar;
    @Nullable
    private ImageView avatarDot;
    @Nullable
    private AppBarLayout appBarLayout;
    @Nullable
    private CollapsingToolbarLayout collToolbarLayout;

    /**
     * Latest gift box event; while null the menu item is hidden, and openGiftBox relies on it
     * being set because the item is only visible then.
     */
    private GiftBoxUrlEvent giftBoxUrlEvent;

    /**
     * Dot suffixes picked by tick % 4 to animate the connecting and refreshing titles.
     */
    private static final String[] sConnectingSuffix = new String[]{"", ".", "..", "..."};
    /**
     * Last state shown in the title: 1 connecting, 2 failed, 3 connected, 4 refreshing, 5
     * refreshed, or -1 after an animated state was cut off by stop. Starting at 3 means an initial
     * connected state is dropped by isConnectStateChanged and the title is left alone.
     */
    private int mtcConnectState = 3;

    /**
     * The tag helpers are applied right after a loader emits a view, in loadNativeAd and the
     * fallbacks; a view with no recognised tag is treated as tab tier 4.
     */
    public static void tagLaunchTier1(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER1);
    }

    public static void tagLaunchTier2(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER2);
    }

    public static void tagLaunchTier3(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER3);
    }

    public static void tagLaunchTier4(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER4);
    }

    public static void tagLaunchTier5(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER5);
    }

    public static void tagLaunchTier6(View view) {
        view.setTag(AD_TAG_LAUNCH_TIER6);
    }

    public static void tagTabTier1(View view) {
        view.setTag(AD_TAG_TAB_TIER1);
    }

    public static void tagTabTier2(View view) {
        view.setTag(AD_TAG_TAB_TIER2);
    }

    public static void tagTabTier3(View view) {
        view.setTag(AD_TAG_TAB_TIER3);
    }

    public static void tagTabTier4(View view) {
        view.setTag(AD_TAG_TAB_TIER4);
    }

    /**
     * Maps a MainSupportActivity tab constant to its fragment class. For the default tab, family
     * mode is checked before a kids device, and any tab not matched throws RuntimeException.
     */
    public static Class<? extends TabSupportFragment> getFragmentClass(Context context, int tab)
            throws ClassNotFoundException {
        if (tab == MainSupportActivity.defaultTab) {
            if (StoreChannel.isFamilyMode()) {
                return JTFamilyTabChatsSupportFragment.class;
            }
            if (DensityUtils.isKidsDevice(context)) {
                // Loaded by name through reflection; a missing class surfaces as
                // ClassNotFoundException, which newInstance wraps.
                return (Class<? extends TabSupportFragment>) Class.forName("com.zenrimex.cyvabex.tab.JTKidsTabCuteChatsSupportFragment");
            }
            return TabChatsSupportFragment.class;
        }
        if (tab == MainSupportActivity.tabContacts) {
            return TabCallsSupportFragment.class;
        }
        if (tab == MainSupportActivity.tabCalls) {
            return TabContactsSupportFragment.class;
        }
        if (tab == MainSupportActivity.tabDiscover) {
            return TabDiscoverSupportFragment.class;
        }
        if (tab == MainSupportActivity.tabFamilyList) {
            return JTFamilyTabListSupportFragment.class;
        }
        if (tab == MainSupportActivity.tabLiveLocation) {
            return JTFamilyTabLiveLocationSupportFragment.class;
        }
        if (tab != MainSupportActivity.tabMoments) {
            throw new RuntimeException("Unknown tab " + tab);
        }
        return JTFamilyTabMomentsSupportFragment.class;
    }

    /**
     * Class.newInstance needs a public no-argument constructor; any failure, including an unknown
     * tab, is rethrown as RuntimeException.
     */
    public static TabSupportFragment newInstance(Context context, int tab) {
        try {
            return (TabSupportFragment) getFragmentClass(context, tab).newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * While an ad overlay is on screen, back posts the ad back event, which observeAdEvents
     * handles by removing the overlay, and the press is consumed.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (OverlayUtils.hasOverlay(requireActivity())) {
            EventBus.INSTANCE.post(new ResultCode(getAdBackEventType()));
            return true;
        } else {
            return false;
        }
    }

    public abstract int getTab();

    @Override
    public boolean getSupportHideSoftInput() {
        return false;
    }

    /**
     * Runs when the listed ad view is clicked, since listenAdClick sets this fragment as its
     * listener. It loads the expanded form from the loader named by the view's tag, wraps it in a
     * full-screen frame, pairs it with a close button that posts the back event, and shows both as
     * an overlay. A load failure also posts the back event so the finish path runs, and the error
     * is swallowed.
     */
    @Override
    public void onClick(View view) {
        Observable.just(view).flatMap(adView -> loadAdForTag(adView))
                .map(adView -> wrapAdInFrame((View) adView))
                .zipWith(Observable.just(OverlayUtils.createCloseButton(requireContext(), this::postAdBackEvent)), Pair::new)
                .doOnNext(pair -> showAdTransition((Pair) pair))
                .doOnError(throwable -> postAdBackOnError((Throwable) throwable))
                .onErrorResumeWith(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    /**
     * Checks the tag in the same order as the tag constants; an untagged view falls through to
     * TabTier4Ad.
     */
    private ObservableSource loadAdForTag(View view) {
        if (AD_TAG_LAUNCH_TIER1.equals(view.getTag())) {
            return LaunchTier1Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_LAUNCH_TIER2.equals(view.getTag())) {
            return NativeAdLoader3.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_LAUNCH_TIER3.equals(view.getTag())) {
            return SecondaryNativeAdLoader.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_LAUNCH_TIER4.equals(view.getTag())) {
            return LaunchTier4Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_LAUNCH_TIER5.equals(view.getTag())) {
            return LaunchTier5Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_LAUNCH_TIER6.equals(view.getTag())) {
            return NativeAds.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_TAB_TIER1.equals(view.getTag())) {
            return TabTier1Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_TAB_TIER2.equals(view.getTag())) {
            return TabTier2Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        if (AD_TAG_TAB_TIER3.equals(view.getTag())) {
            return TabTier3Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
        }
        return TabTier4Ad.loadExpandedAd(requireContext(), getTrackFrom(), true);
    }

    /**
     * The clickable frame stops touches reaching views below it.
     */
    private FrameLayout wrapAdInFrame(View view) {
        FrameLayout layout = new FrameLayout(requireContext());
        layout.setId(ViewIds.ad_frame);
        layout.setClickable(true);
        layout.setBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.ad_background));
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(view);
        return layout;
    }

    /**
     * Close button handler; the view argument is unused, and the same back event as the back key
     * is posted.
     */
    private void postAdBackEvent(View view) {
        EventBus.INSTANCE.post(new ResultCode(getAdBackEventType()));
    }

    private void showAdTransition(Pair pair) {
        OverlayUtils.showOverlay(requireActivity(), (View) pair.getFirst(), (View) pair.getSecond());
    }

    /**
     * Posting back on an expand failure lets observeAdEvents clear the slot and ask for a new ad.
     */
    private void postAdBackOnError(Throwable throwable) {
        EventBus.INSTANCE.post(new ResultCode(getAdBackEventType()));
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Nothing for override
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Nothing for override
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each of these views is optional; findViewById returns null when the subclass layout
        // lacks it, and every later use checks for null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        userAvatar = (AvatarView) view.findViewById(ViewIds.user_avatar);
        avatarDot = (ImageView) view.findViewById(ViewIds.avatar_dot);
        appBarLayout = (AppBarLayout) view.findViewById(ViewIds.app_bar_layout);
        collToolbarLayout = (CollapsingToolbarLayout) view.findViewById(ViewIds.coll_toolbar_layout);
        return view;
    }

    @Override
    public void onViewCreatedSupport(View view, Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);

        // Registers the @Subscribe handlers below; the matching unregister is in onDestroyView.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        refreshAvatar();
        updateBadge();
        if (userAvatar != null) {
            ViewClickObservables.factory.clicks(userAvatar)
                    .doOnNext(avatar -> onAvatarClicked(avatar))
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }

        // The ad slot runs only when VipGate.needsBindPhone() holds and only on the calls,
        // contacts or default tab; other tabs never react to show events. throttleFirst lets one
        // show event through per second, so a burst of them starts a single load.
        if (VipGate.needsBindPhone() && (getTab() == MainSupportActivity.tabCalls
                || getTab() == MainSupportActivity.tabContacts
                || getTab() == MainSupportActivity.defaultTab)) {
            // Each ad show event: clear the old ad, then load a native ad through the tier fallbacks and show it
            EventBus.INSTANCE.observe(ResultCode.class)
                    .filter(resultCode -> isAdShowEvent(resultCode))
                    .map(resultCode -> alwaysTrue(resultCode))
                    .filter(visible -> isNotLocked(visible))
                    .throttleFirst(1L, TimeUnit.SECONDS)
                    .flatMap(visible -> buildRefreshStream(visible))
                    .flatMap(show -> loadAdSequence((Boolean) show))
                    .flatMap(show -> loadNativeAd((Boolean) show))
                    .doOnNext(adView -> listenAdClick((View) adView))
                    .doOnNext(adView -> showAdView((View) adView))
                    .doOnNext(adView -> trackAdShown((View) adView))
                    .doOnNext(adView -> postAdReplacedEvent((View) adView))
                    .flatMap(adView -> observeAdEvents((View) adView))
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }

        // Gift box updates are ignored in kids mode, so the menu item stays hidden there.
        if (!StoreChannel.isKidsMode()) {
            EventBus.INSTANCE.observeEvents(GiftBoxUrlEvent.class)
                    .doOnNext(event -> updateGiftBoxUrl(event))
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }
    }

    /**
     * Asks each loader, in the same tier order as loadNativeAd, whether it has a cached ad and
     * stops at the first yes; with none, defaultIfEmpty yields FALSE and waitForAd decides. The
     * visible argument is unused.
     */
    private ObservableSource buildRefreshStream(Boolean visible) {
        return Observable.concatArray(LaunchTier1Ad.hasCachedAd(""), NativeAdLoader3.hasCachedAd(""),
                        SecondaryNativeAdLoader.hasCachedAd(""), LaunchTier4Ad.hasCachedAd(""), LaunchTier5Ad.hasCachedAd(""),
                        NativeAds.hasCachedAd(""), TabTier1Ad.hasCachedAd(""), TabTier2Ad.hasCachedAd(""),
                        TabTier3Ad.hasCachedAd(""), TabTier4Ad.hasCachedAd(""))
                .filter(available -> isAvailable((Boolean) available))
                .take(1L)
                .lastElement()
                .toObservable()
                .defaultIfEmpty(Boolean.FALSE)
                .flatMap(available -> waitForAd((Boolean) available));
    }

    /**
     * TRUE goes straight on to loading; FALSE either ends here when the config flag is off or
     * waits on a preload.
     */
    private ObservableSource waitForAd(Boolean available) {
        if (available) {
            return Observable.just(Boolean.TRUE);
        }
        if (!showTabNativeAd) {
            return Observable.empty();
        }
        // Preload failures end quietly; the preload also stops when a TabSelectedEvent for this
        // tab arrives, which onSupportInvisible posts when the tab is hidden.
        return NativeAdPool.INSTANCE.preload(getTrackFrom(), 5000L).onErrorResumeWith(Observable.empty())
                .takeUntil(EventBus.INSTANCE.observe(TabSelectedEvent.class).filter(event -> isSameTab(event)));
    }

    private boolean isSameTab(TabSelectedEvent event) {
        return event.tab() == getTab();
    }

    /**
     * Runs before each load: reads the ad at item 0 (or null), clears the adapter, then recycles
     * that view through releaseAdView. Each item that observable emits triggers loadNativeAd in
     * the next step.
     */
    private ObservableSource loadAdSequence(Boolean show) {
        return Observable.just(Boolean.TRUE).map(flag -> findAdViewOrNull(flag))
                .doOnNext(weakRef -> clearAdAdapter(weakRef))
                .flatMap(weakRef -> checkAdVisible(weakRef));
    }

    private ObservableSource checkAdVisible(WeakReference weakReference) {
        return releaseAdView((View) weakReference.get());
    }

    private void clearAdAdapter(WeakReference ref) {
        adAdapter.setNewData(null);
    }

    /**
     * Item 0 is the only ad slot; an empty adapter gives a reference to null.
     */
    private WeakReference findAdViewOrNull(Boolean show) {
        View adView = !adAdapter.getData().isEmpty() ? adAdapter.getItem(0) : null;
        return new WeakReference<>(adView);
    }

    /**
     * Tries LaunchTier1 to LaunchTier6, then TabTier1 to TabTier4; each onErrorResumeNext runs
     * only when every loader before it failed, and each tags its view for later routing. If all
     * fail, the final onErrorResumeWith ends quietly, so the outer show event subscription
     * survives.
     */
    private ObservableSource loadNativeAd(Boolean show) {
        return LaunchTier1Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier1((View) adView))
                .onErrorResumeNext(throwable -> fallbackLaunchTier2((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackLaunchTier3((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackLaunchTier4((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackLaunchTier5((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackLaunchTier6((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackTabTier1((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackTabTier2((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackTabTier3((Throwable) throwable))
                .onErrorResumeNext(throwable -> fallbackTabTier4((Throwable) throwable))
                .onErrorResumeWith(Observable.empty());
    }

    /**
     * Routes clicks on the shown ad to onClick, which expands it.
     */
    private void listenAdClick(View view) {
        view.setOnClickListener(this);
    }

    private void showAdView(View view) {
        // Replaces the data with a one-item list, so the slot never holds two ads.
        adAdapter.setNewData(CollectionsKt.listOf(new View[]{view}));
    }

    private void trackAdShown(View view) {
        AdTracker.trackShow(getTrackFrom());
    }

    private void postAdReplacedEvent(View view) {
        // Announces a new ad; an earlier ad's observeAdEvents stream that is still waiting
        // receives this code and is cancelled by cancelIfReplaced.
        EventBus.INSTANCE.post(new ResultCode(getAdReplacedEventType()));
    }

    /**
     * Waits for the first back, replaced or close code after this ad is shown; firstElement means
     * each ad reacts to at most one such event. The cancel error from cancelIfReplaced is
     * swallowed here, so it ends only this inner stream.
     */
    private ObservableSource observeAdEvents(View view) {
        return EventBus.INSTANCE.observe(ResultCode.class)
                .filter(resultCode -> isAdFinishEvent(resultCode))
                .firstElement()
                .toObservable()
                .map(resultCode -> cancelIfReplaced(resultCode))
                .flatMap(resultCode -> onAdFinished(resultCode))
                .onErrorResumeWith(Observable.empty());
    }

    private boolean isAdFinishEvent(ResultCode resultCode) {
        // Codes of zero or less never match, whatever a subclass returns for its event types.
        return resultCode.getCode() > 0 && (resultCode.getCode() == getAdBackEventType()
                || resultCode.getCode() == getAdReplacedEventType()
                || resultCode.getCode() == getAdCloseEventType());
    }

    private ResultCode cancelIfReplaced(ResultCode resultCode) {
        // A replaced ad must not run the finish steps, which would clear the slot now holding the
        // newer ad and post another show event.
        if (resultCode.getCode() == getAdReplacedEventType()) {
            throw Exceptions.propagate(new CancelException("ad replaced, so cancel it"));
        }
        return resultCode;
    }

    /**
     * On back or close: reads and clears the current ad, removes any overlay, logs a skip,
     * recycles the view, and then, unless the code was close, posts a show event so the pipeline
     * loads the next ad. zipWith against a one-item source makes this emit at most once.
     */
    private ObservableSource onAdFinished(ResultCode resultCode) {
        return Observable.just(resultCode).map(event -> currentAdReference(event))
                .doOnNext(weakRef -> clearClosedAd(weakRef))
                .doOnNext(weakRef -> dismissAdOverlay(weakRef))
                .doOnNext(weakRef -> trackAdSkipped(weakRef))
                .flatMap(weakRef -> releaseClosedAd(weakRef))
                .zipWith(Observable.just(resultCode), (released, event) -> keepEvent((Boolean) released, (ResultCode) event))
                .doOnNext(event -> postShowEventUnlessClosed((ResultCode) event));
    }

    private WeakReference currentAdReference(ResultCode resultCode) {
        // Same lookup as findAdViewOrNull, made after the finish event.
        View adView = !adAdapter.getData().isEmpty() ? adAdapter.getItem(0) : null;
        return new WeakReference<>(adView);
    }

    private void clearClosedAd(WeakReference ref) {
        adAdapter.setNewData(null);
    }

    private void dismissAdOverlay(WeakReference ref) {
        OverlayUtils.removeOverlayViews(requireActivity());
    }

    public static void trackAdSkipped(WeakReference ref) {
        AdTracker.trackEvent("skip", "calls");
    }

    private ObservableSource releaseClosedAd(WeakReference ref) {
        return releaseAdView((View) ref.get());
    }

    /**
     * Drops the recycle result and passes the event on, so the last step knows which code ended
     * the ad.
     */
    public static ResultCode keepEvent(Boolean released, ResultCode resultCode) {
        return resultCode;
    }

    private void postShowEventUnlessClosed(ResultCode resultCode) {
        // A close code leaves the slot empty; a back code, from the key or the overlay's close
        // button, asks for a fresh ad.
        if (resultCode.getCode() != getAdCloseEventType()) {
            EventBus.INSTANCE.post(new ResultCode(getAdShowEventType()));
        }
    }

    /**
     * Hands a native ad view back to the loader named by its tag and returns that loader's recycle
     * observable. A view the checker does not accept yields just(FALSE), so loadAdSequence still
     * emits once and loading goes on.
     */
    public final Observable releaseAdView(View view) {
        if (NativeAdViewChecker.isNativeAdView(view)) {
            if (AD_TAG_LAUNCH_TIER1.equals(view.getTag())) {
                return LaunchTier1Ad.recycle(getTrackFrom());
            }
            if (AD_TAG_LAUNCH_TIER2.equals(view.getTag())) {
                return NativeAdLoader3.recycle(getTrackFrom());
            }
            if (AD_TAG_LAUNCH_TIER3.equals(view.getTag())) {
                return SecondaryNativeAdLoader.recycle(getTrackFrom());
            }
            if (AD_TAG_LAUNCH_TIER4.equals(view.getTag())) {
                return LaunchTier4Ad.recycle(getTrackFrom());
            }
            if (AD_TAG_LAUNCH_TIER5.equals(view.getTag())) {
                return LaunchTier5Ad.recycle(getTrackFrom());
            }
            if (AD_TAG_LAUNCH_TIER6.equals(view.getTag())) {
                return NativeAds.recycle(getTrackFrom());
            }
            if (AD_TAG_TAB_TIER1.equals(view.getTag())) {
                return TabTier1Ad.recycle(getTrackFrom());
            }
            if (AD_TAG_TAB_TIER2.equals(view.getTag())) {
                return TabTier2Ad.recycle(getTrackFrom());
            }
            if (AD_TAG_TAB_TIER3.equals(view.getTag())) {
                return TabTier3Ad.recycle(getTrackFrom());
            }
            return TabTier4Ad.recycle(getTrackFrom());
        }
        return Observable.just(Boolean.FALSE);
    }

    public void locateUnReadPosition() {
        // Nothing for override
    }

    @Override
    public void onStart() {
        super.onStart();
        // Merges the connection state stream and the message refresh stream, each only when its
        // subclass switch is on; both default to false, so the base class shows no status. A state
        // passes only if it differs from mtcConnectState and then, after adjustMessageState,
        // passes shouldRefreshTitle. switchMap cancels the previous dot animation when a new state
        // is accepted. The subscription ends at STOP.
        Observable.merge(Observable.just(needShowConnectText()).filter(show -> isTrue(show))
                                .flatMap(show -> buildTierAdStream(show)),
                        Observable.just(needShowMessageRefreshText()).filter(show -> isTrueFlag(show))
                                .flatMap(show -> buildGiftBoxStream(show)))
                .filter(state -> isConnectStateChanged((Integer) state))
                .map(state -> adjustMessageState((Integer) state))
                .filter(state -> shouldRefreshTitle((Integer) state))
                .switchMap(state -> updateConnectState((Integer) state))
                .doFinally(this::resetConnectState)
                .compose(bindUntilEvent(LifecycleEvent.STOP))
                .subscribe();
    }

    // Connection state: 1 connecting, 2 connect failed, 3 connected
    public static ObservableSource buildTierAdStream(Boolean connectText) {
        // Starts with the current state so the title reflects it at once, then follows connection
        // events: connecting and failed are delayed, connected is immediate.
        Observable initialState = Observable.just(MtcStatus.getConnectState());
        EventBus bus = EventBus.INSTANCE;
        return Observable.merge(initialState,
                bus.observe(ConnectingEvent.class).flatMap(event -> connectingStateAfterDelay(event)),
                bus.observe(ConnectFailedEvent.class).flatMap(event -> connectFailedStateAfterDelay(event)),
                bus.observe(ConnectedEvent.class).map(event -> connectedState(event)));
    }

    // Message refresh state: 4 refreshing, 5 refreshed
    public static ObservableSource buildGiftBoxStream(Boolean messageRefresh) {
        // Same shape for message sync: the current state first, refreshing delayed, refreshed
        // immediate.
        Observable initialState = Observable.just(MtcStatus.getMessageSyncState());
        EventBus bus = EventBus.INSTANCE;
        return Observable.merge(initialState,
                bus.observe(MessageRefreshingEvent.class).flatMap(event -> refreshingStateAfterDelay(event)),
                bus.observe(MessageRefreshedEvent.class).map(event -> refreshedState(event)));
    }

    public static ObservableSource connectingStateAfterDelay(ConnectingEvent event) {
        // zipWith a one-item source means at most one state 1 is emitted, on the timer tick after
        // the skipped one; takeUntil drops it if a failed or connected event comes first, so a
        // brief connecting phase never shows.
        Observable timer = RxHelper.interval(1000L, 1000L).skip(1L).compose(RxHelper.applySchedulers());
        EventBus bus = EventBus.INSTANCE;
        return timer.takeUntil(Observable.merge(bus.observe(ConnectFailedEvent.class), bus.observe(ConnectedEvent.class))
                        .firstElement().toObservable())
                .zipWith(Observable.just(event), (tick, connecting) -> toConnectingState((Long) tick, (ConnectingEvent) connecting));
    }

    public static ObservableSource connectFailedStateAfterDelay(ConnectFailedEvent event) {
        // Same delay rule for state 2, cancelled by a following connecting or connected event.
        Observable timer = RxHelper.interval(1000L, 1000L).skip(1L).compose(RxHelper.applySchedulers());
        EventBus bus = EventBus.INSTANCE;
        return timer.takeUntil(Observable.merge(bus.observe(ConnectingEvent.class), bus.observe(ConnectedEvent.class))
                        .firstElement().toObservable())
                .zipWith(Observable.just(event), (tick, failed) -> toConnectFailedState((Long) tick, (ConnectFailedEvent) failed));
    }

    public static ObservableSource refreshingStateAfterDelay(MessageRefreshingEvent event) {
        // Same delay rule for state 4, cancelled by a refreshed event.
        return RxHelper.interval(1000L, 1000L).skip(1L).compose(RxHelper.applySchedulers())
                .takeUntil(EventBus.INSTANCE.observe(MessageRefreshedEvent.class).firstElement().toObservable())
                .zipWith(Observable.just(event), (tick, refreshing) -> toRefreshingState(tick, refreshing));
    }

    /**
     * Constant mappers to the state codes; the tick and event arguments are unused.
     */
    public static Integer toConnectingState(Long tick, ConnectingEvent event) {
        return 1;
    }

    public static Integer toConnectFailedState(Long tick, ConnectFailedEvent event) {
        return 2;
    }

    public static Integer connectedState(ConnectedEvent event) {
        return 3;
    }

    public static Integer toRefreshingState(Long tick, MessageRefreshingEvent event) {
        return 4;
    }

    public static Integer refreshedState(MessageRefreshedEvent event) {
        return 5;
    }

    private Integer adjustMessageState(Integer connectState) {
        // When message text is on and the connection reaches 3 while message sync is still 4,
        // reports 4 so the refreshing text shows instead of the plain title. Example: a
        // ConnectedEvent during a sync turns 3 into 4 and the refreshing dots start.
        if (needShowMessageRefreshText() && connectState.intValue() == 3 && MtcStatus.getMessageSyncState() == 4) {
            return 4;
        }
        return connectState;
    }

    private boolean isConnectStateChanged(Integer connectState) {
        // Drops repeats; it runs before adjustMessageState, so it compares the raw state.
        return mtcConnectState != connectState.intValue();
    }

    private ObservableSource updateConnectState(Integer connectState) {
        // Records the accepted state. For 1 or 4 it returns a 500 ms interval observed on the main
        // thread that redraws the animated title each tick; otherwise the empty observable
        // completes at once and doFinally sets the failed text for 2 or getTitleText() for 3 and
        // 5. The strings are read once here, not on each tick.
        mtcConnectState = connectState;
        if (connectState == 1) {
            String connectingText = getString(StringIds.connecting);
            return Observable.interval(500L, TimeUnit.MILLISECONDS).observeOn(account.Schedulers.main())
                    .doOnNext(tick -> showConnectingTitle(connectingText, tick));
        }
        if (connectState == 4) {
            String refreshingText = getString(StringIds.refreshing_messages);
            return Observable.interval(500L, TimeUnit.MILLISECONDS).observeOn(account.Schedulers.main())
                    .doOnNext(tick -> showRefreshingTitle(refreshingText, tick));
        }
        String titleText = connectState == 2 ? getString(StringIds.connection_failed) : getTitleText();
        return Observable.empty().doFinally(() -> showTitle(titleText));
    }

    private void showConnectingTitle(String text, Long tick) {
        // Replaces the ellipsis character U+2026 in the string with the cycling suffix; tick 5
        // gives 5 % 4 = 1, one dot.
        updateTitleStateText(text.replace("\u2026", sConnectingSuffix[(int) (tick.longValue() % 4L)]));
    }

    private void showRefreshingTitle(String text, Long tick) {
        // Appends the suffix to the end of the string instead; tick 6 gives 6 % 4 = 2, two dots.
        updateTitleStateText(text + sConnectingSuffix[(int) (tick % 4L)]);
    }

    private void showTitle(String text) {
        updateTitleStateText(text);
    }

    /**
     * Runs when the onStart stream ends or is disposed at STOP. The dot animation is gone by then,
     * so an animated state becomes -1; on the next start the same state passes
     * isConnectStateChanged and shouldRefreshTitle, and the animation restarts.
     */
    private void resetConnectState() {
        if (mtcConnectState == 1 || mtcConnectState == 4) {
            mtcConnectState = -1;
        }
    }

    /**
     * Decides which transitions may change the title: -1 accepts anything; 3 only after 1, 2 or 5;
     * 4 after 3 or 5, or whenever the connection is 3; 5 only after 4 or 3; 1 and 2 always pass.
     * Example: a 5 arriving while 1 animates is dropped, and the connecting dots keep running.
     */
    private boolean shouldRefreshTitle(Integer connectState) {
        if (mtcConnectState == -1) {
            return true;
        }
        if (connectState.intValue() == 3) {
            return mtcConnectState == 1 || mtcConnectState == 2 || mtcConnectState == 5;
        }
        if (connectState.intValue() == 4) {
            return mtcConnectState == 3 || mtcConnectState == 5 || MtcStatus.getConnectState() == 3;
        }
        if (connectState.intValue() == 5) {
            return mtcConnectState == 4 || mtcConnectState == 3;
        }
        return true;
    }

    private void updateGiftBoxUrl(GiftBoxUrlEvent giftBoxUrlEvent) {
        // Invalidating the menu reruns onPrepareOptionsMenuSupport, which shows the item and may
        // capture its view for animation.
        this.giftBoxUrlEvent = giftBoxUrlEvent;
        invalidateOptionsMenuSupport();
    }

    private ObservableSource fallbackLaunchTier2(Throwable throwable) {
        return NativeAdLoader3.loadNative(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier2((View) adView));
    }

    private ObservableSource fallbackLaunchTier3(Throwable throwable) {
        return SecondaryNativeAdLoader.fetchAdForContext(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier3((View) adView));
    }

    private ObservableSource fallbackLaunchTier4(Throwable throwable) {
        return LaunchTier4Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier4((View) adView));
    }

    private ObservableSource fallbackLaunchTier5(Throwable throwable) {
        return LaunchTier5Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier5((View) adView));
    }

    private ObservableSource fallbackLaunchTier6(Throwable throwable) {
        return NativeAds.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagLaunchTier6(adView));
    }

    private ObservableSource fallbackTabTier1(Throwable throwable) {
        return TabTier1Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagTabTier1((View) adView));
    }

    private ObservableSource fallbackTabTier2(Throwable throwable) {
        return TabTier2Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagTabTier2((View) adView));
    }

    private ObservableSource fallbackTabTier3(Throwable throwable) {
        return TabTier3Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagTabTier3((View) adView));
    }

    private ObservableSource fallbackTabTier4(Throwable throwable) {
        return TabTier4Ad.loadAd(requireContext(), getTrackFrom()).doOnNext(adView -> tagTabTier4(adView));
    }

    private boolean isAdShowEvent(ResultCode resultCode) {
        return resultCode.getCode() > 0 && resultCode.getCode() == getAdShowEventType();
    }

    public boolean needShowMessageRefreshText() {
        return false;
    }

    public boolean needShowConnectText() {
        return false;
    }

    public static Boolean alwaysTrue(ResultCode rc) {
        return Boolean.TRUE;
    }

    public abstract int getAdShowEventType();

    public abstract int getAdBackEventType();

    public abstract int getAdCloseEventType();

    public abstract int getAdReplacedEventType();

    private boolean isNotLocked(Boolean visible) {
        return !OverlayUtils.hasOverlay(requireActivity());
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        popupMenu = null;
    }

    public void showConversationMenu(View anchor, Conversation conversation) {
        // Dash-reserved ids open the group menu; all other ids open the friend menu.
        if (MtcUserUtils.isReservedDashId(conversation.getUid())) {
            showGroupMenu(anchor, conversation);
        } else {
            showFriendMenu(anchor, conversation);
        }
    }

    /**
     * The full menu appears only for an underscore-reserved id whose friend object exists and is a
     * friend; otherwise only details and mute stay visible, and neither of those branches in
     * onFriendMenuItemClick needs a non-null friend.
     */
    public final void showFriendMenu(View anchor, Conversation conversation) {
        popupMenu = new PopupMenu(requireContext(), anchor);
        popupMenu.inflate(MenuRes.friend_conversation);
        popupMenu.setForceShowIcon(true);

        Menu menu = popupMenu.getMenu();
        MenuCompat.setGroupDividerEnabled(menu, true);

        ServerFriend friend = conversation.getFriend();

        if (MtcUserUtils.isReservedUnderscoreId(conversation.getUid()) && friend != null && friend.isFriend()) {
            MenuItem menuItem = menu.findItem(ViewIds.menu_shortcut);
            // The shortcut item is shown only where pinning shortcuts is supported.
            menuItem.setVisible(PinnedShortcuts.INSTANCE.isPinShortcutSupported());
            if (FriendNames.isPinned(friend)) {
                menu.findItem(ViewIds.menu_pin).setTitle(StringIds.unpin);
            }
            if (FriendNames.isStarred(friend)) {
                MenuItem item = menu.findItem(ViewIds.menu_star);
                item.setIcon(ActivityUtil.getIconDrawable(this, ResourceIdsPrimary.iconUnstar));
                item.setTitle(StringIds.unstar);
            }

            MenuItem shareMenu = menu.findItem(ViewIds.menu_share);
            // In dark theme the share icon is tinted with the theme's primary text colour.
            if (ActivityUtil.isDarkTheme(this)) {
                MenuItemCompat.setIconTintList(shareMenu, ColorStateList.valueOf(ActivityUtil.resolveThemeColor(this, android.R.attr.textColorPrimary)));
            }

            MenuItem muteMenu = menu.findItem(ViewIds.menu_mute);
            MenuSearchUtils.tintMenuItem(muteMenu, requireContext(),
                    DensityUtils.resolveColor(requireContext(), ResourceIdsPrimary.colorWarning));
        } else {
            for (int i = 0, n = menu.size(); i < n; i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(item.getItemId() == ViewIds.menu_details || item.getItemId() == ViewIds.menu_mute);
            }
        }

        // The listener captures the conversation and friend as they are when the menu opens.
        popupMenu.setOnMenuItemClickListener(_item -> onFriendMenuItemClick(conversation, friend, _item));
        popupMenu.setOnDismissListener(this);
        popupMenu.show();
    }

    /**
     * Returns false for ids it does not handle; the mute branch passes the friend's notification
     * mode, or 15 when there is no friend object.
     */
    private boolean onFriendMenuItemClick(Conversation conversation, ServerFriend friend, MenuItem item) {
        if (item.getItemId() == ViewIds.menu_details) {
            ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(
                    JTRelationDetailsSupportFragment.Companion.newInstance(Person.fromConversation(conversation))
            );
        } else if (item.getItemId() == ViewIds.menu_talkie) {
            TalkieHelper.INSTANCE.startTalkie(this, Person.fromServerFriend(friend));
        } else if (item.getItemId() == ViewIds.menu_shortcut) {
            PinnedShortcuts.INSTANCE.requestPinShortcut(this, Person.fromConversation(conversation));
        } else if (item.getItemId() == ViewIds.menu_pin) {
            JTRelationFriendDetailsFragment.Companion.togglePinned(friend);
        } else if (item.getItemId() == ViewIds.menu_star) {
            JTRelationFriendDetailsFragment.Companion.toggleStarred(friend);
        } else if (item.getItemId() == ViewIds.menu_share) {
            JTRelationFriendDetailsFragment.Companion.openMemberDetail(this, conversation.getUid());
        } else if (item.getItemId() == ViewIds.menu_mute) {
            JTRelationFriendDetailsFragment.Companion.confirmDelete(this, conversation.getUid(),
                    friend != null ? friend.getNotificationMode() : 15);
        } else {
            return false;
        }
        return true;
    }

    /**
     * With a group, every item is adjusted, and the transfer item is hidden, retitled or tinted by
     * family and admin status. Without one, only mute stays visible, and its branch in
     * onGroupMenuItemClick does not touch group, which is null then.
     */
    public final void showGroupMenu(View anchor, Conversation conversation) {
        popupMenu = new PopupMenu(requireContext(), anchor);
        popupMenu.inflate(MenuRes.group_conversation);
        popupMenu.setForceShowIcon(true);

        Menu menu = popupMenu.getMenu();
        MenuCompat.setGroupDividerEnabled(menu, true);

        ServerGroup group = conversation.getGroup();
        if (group != null) {
            MenuItem menuItem = menu.findItem(ViewIds.menu_details);
            if (ServerGroupUtilsKt.isFamily(group)) {
                menuItem.setIcon(ActivityUtil.getIconDrawable(this, ResourceIdsPrimary.iconFamily));
                menuItem.setTitle(StringIds.family_info);
            }
            MenuItem shortcutItem = menu.findItem(ViewIds.menu_shortcut);
            shortcutItem.setVisible(PinnedShortcuts.INSTANCE.isPinShortcutSupported());
            if (ServerGroupUtilsKt.isDisabled(group)) {
                menu.findItem(ViewIds.menu_pin).setTitle(StringIds.unpin);
            }
            if (ServerGroupUtilsKt.isMuted(group)) {
                MenuItem item = menu.findItem(ViewIds.menu_star);
                item.setIcon(ActivityUtil.getIconDrawable(this, ResourceIdsPrimary.iconUnstar));
                item.setTitle(StringIds.unstar);
            }

            MenuItem shareItem = menu.findItem(ViewIds.menu_share);
            if (ActivityUtil.isDarkTheme(this)) {
                MenuItemCompat.setIconTintList(shareItem, ColorStateList.valueOf(ActivityUtil.resolveThemeColor(this, android.R.attr.textColorPrimary)));
            }
            MenuItem muteItem = menu.findItem(ViewIds.menu_mute);
            MenuSearchUtils.tintMenuItem(muteItem, requireContext(),
                    DensityUtils.resolveColor(requireContext(), ResourceIdsPrimary.colorWarning));
            MenuItem transferItem = menu.findItem(ViewIds.menu_transfer);
            ServerMember admin = ServerGroupUtilsKt.findAdmin(group);
            // Admin means the group's admin uid equals the signed-in user's id; TextUtils.equals
            // accepts null on either side.
            boolean isAdmin = admin != null && TextUtils.equals(admin.getUid(), JTProfileManager.getInstance().getUserId());
            // A family member who is not admin, in kids mode, gets no transfer item. Otherwise a
            // family group shows transfer admin to the admin and leave to others, a non-family
            // group keeps the inflated title, and the item is tinted as a warning.
            if (ServerGroupUtilsKt.isFamily(group) && !isAdmin && StoreChannel.isKidsMode()) {
                transferItem.setVisible(false);
            } else {
                if (ServerGroupUtilsKt.isFamily(group)) {
                    if (isAdmin) {
                        transferItem.setIcon(ActivityUtil.getIconDrawable(this, ResourceIdsPrimary.iconTransfer));
                        transferItem.setTitle(StringIds.family_transfer_admin);
                    } else {
                        transferItem.setTitle(StringIds.family_leave);
                    }
                }
                MenuSearchUtils.tintMenuItem(transferItem, requireContext(),
                        DensityUtils.resolveColor(requireContext(), ResourceIdsPrimary.colorWarning));
            }
        } else {
            for (int i = 0, n = menu.size(); i < n; i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(item.getItemId() == ViewIds.menu_mute);
            }
        }

        popupMenu.setOnMenuItemClickListener(_item -> onGroupMenuItemClick(group, conversation, _item));
        popupMenu.setOnDismissListener(this);
        popupMenu.show();
    }

    /**
     * Most branches act only when the group is joined; share and mute need only the conversation
     * uid. A talkie request on a group not joined is logged as a failed start.
     */
    private boolean onGroupMenuItemClick(ServerGroup group, Conversation conversation, MenuItem item) {
        if (item.getItemId() == ViewIds.menu_details) {
            if (group.isJoined()) {
                ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(
                        JTRelationDetailsSupportFragment.Companion.newInstance(Person.fromServerGroup(group))
                );
            }
        } else if (item.getItemId() == ViewIds.menu_talkie) {
            if (group.isJoined()) {
                TalkieHelper.INSTANCE.startTalkie(this, Person.fromServerGroup(group));
            } else {
                TalkieTracker.trackTalkieStart("fail");
            }
        } else if (item.getItemId() == ViewIds.menu_shortcut) {
            if (group.isJoined()) {
                PinnedShortcuts.INSTANCE.requestPinShortcut(this, Person.fromServerGroup(group));
            }
        } else if (item.getItemId() == ViewIds.menu_pin) {
            if (group.isJoined()) {
                JTRelationGroupDetailsFragment.Companion.openEditor(group);
            }
        } else if (item.getItemId() == ViewIds.menu_star) {
            if (group.isJoined()) {
                JTRelationGroupDetailsFragment.Companion.exitGroup(group);
            }
        } else if (item.getItemId() == ViewIds.menu_share) {
            JTRelationGroupDetailsFragment.Companion.openMemberDetail(this, conversation.getUid());
        } else if (item.getItemId() == ViewIds.menu_mute) {
            JTRelationGroupDetailsFragment.Companion.openMuteSetting(this, conversation.getUid());
        } else if (item.getItemId() == ViewIds.menu_transfer) {
            if (group.isJoined()) {
                JTRelationGroupDetailsFragment.Companion.renameMember(this, group, item.getTitle());
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenuSupport(@NonNull Menu menu) {
        // Routes toolbar item clicks to onMenuItemClick before the superclass builds the menu;
        // with the default null toolbar nothing is hooked up.
        Toolbar toolbar = getSupportToolbar();
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(this);
        }
        super.onCreateOptionsMenuSupport(menu);
    }

    @Override
    public void onPrepareOptionsMenuSupport(@NonNull Menu menu) {
        // The gift box item is visible exactly when an event has arrived, so the url() call below
        // never sees a null event. Its view is captured only while the URL differs from the last
        // clicked one, and onSupportVisible then animates it.
        MenuItem giftBoxItem = menu.findItem(ViewIds.action_gift_box);
        if (giftBoxItem != null) {
            giftBoxItem.setVisible(giftBoxUrlEvent != null);
            if (giftBoxItem.isVisible() && !TextUtils.equals(giftBoxUrlEvent.url(), AppSettings.getClickGiftBoxUrl())) {
                View toolbar = getSupportToolbar();
                if (toolbar == null) {
                    return;
                }

                giftBoxView = toolbar.findViewById(ViewIds.action_gift_box);
            }
        }
    }

    public void openAddFriends() {
        // Opens the add friends page for each value the parental control request emits.
        ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.AddFriends)
                .doOnNext(allowed -> openPromptPage(allowed))
                .subscribe();
    }

    private void openPromptPage(Boolean allowed) {
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(new AddFriendsSupportFragment());
    }

    public void openNewChat(int defaultTabFriend) {
        JTNewChatFriendsSupportFragment.Companion.launch(
                ((MainSupportActivity) requireActivity()).getHomeFragment(), defaultTabFriend);
    }

    public final void openBluetooth() {
        JTBTSupportActivity.Companion.start(requireContext());
    }

    public final void openFriendRequests() {
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(new TabSearchFragment());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every handled branch reaches MainSupportActivity or its toolbar, so nothing is handled
        // unless the host is that activity.
        if (!(getActivity() instanceof MainSupportActivity)) {
            return false;
        }

        if (item.getItemId() == ViewIds.action_add_friend) {
            openAddFriends();
        } else if (item.getItemId() == ViewIds.action_search) {
            openFriendRequests();
        } else if (item.getItemId() == ViewIds.action_gift_box) {
            openGiftBox();
        } else if (item.getItemId() == ViewIds.action_more) {
            // Anchors the home popup to the toolbar's overflow action view.
            showHomeMenu(getSupportToolbar().findViewById(ViewIds.action_more));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the menu in code with orders 0 to 3: new chat (new call on tabs other than the
     * default), add friends unless in family mode, scan, and bluetooth only on Oreo or later, on
     * the contacts or default tab, in test mode.
     */
    public final void showHomeMenu(View anchor) {
        popupMenu = new PopupMenu(requireActivity(), anchor);
        popupMenu.setForceShowIcon(true);
        Menu menu = popupMenu.getMenu();

        menu.add(Menu.NONE, MENU_HOME_NEW_CHAT, Menu.NONE,
                getTab() == MainSupportActivity.defaultTab ? StringIds.home_new_chat : StringIds.home_new_call)
                .setIcon(getTab() == MainSupportActivity.defaultTab
                        ? ResourceIds.ic_home_new_chat
                        : ResourceIds.ic_home_new_call);

        if (!StoreChannel.isFamilyMode()) {
            menu.add(
                    Menu.NONE,
                    MENU_HOME_ADD_FRIEND,
                    1,
                    StringIds.add_friends
            ).setIcon(ResourceIds.ic_add_friend);
        }

        menu.add(Menu.NONE, MENU_HOME_SCAN, 2, StringIds.scan_qr_code).setIcon(ResourceIds.ic_scan);

        if (SdkVersion.isAtLeastOreo()
                && (getTab() == MainSupportActivity.tabContacts
                || getTab() == MainSupportActivity.defaultTab)
                && AdvancedSettingsActivity.isTestMode()) {
            menu.add(Menu.NONE, MENU_HOME_BLUETOOTH, 3, StringIds.bluetooth)
                    .setIcon(ActivityUtil.getIconDrawable(this, ResourceIdsPrimary.iconBluetooth));
        }

        popupMenu.setOnMenuItemClickListener(this::onHomeMenuItemClick);
        popupMenu.setOnDismissListener(this);
        popupMenu.show();
    }

    /**
     * Consumes every click, unknown ids included; new chat passes 1 from the default tab and 2
     * from any other.
     */
    private boolean onHomeMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_HOME_NEW_CHAT:
                openNewChat(getTab() == MainSupportActivity.defaultTab ? 1 : 2);
                break;
            case MENU_HOME_ADD_FRIEND:
                openAddFriends();
                break;
            case MENU_HOME_SCAN:
                // The scan item asks for the camera permission first.
                showPickerMenu();
                break;
            case MENU_HOME_BLUETOOTH:
                openBluetooth();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Opens the QR scanner only for a granted state; a denial emits nothing further.
     */
    public final void showPickerMenu() {
        PermissionHelper.Companion.requestCamera(this)
                .filter(permissionState -> isGranted(permissionState))
                .doOnNext(permissionState -> openScanQr(permissionState))
                .subscribe();
    }

    private void openScanQr(PermissionHelper.PermissionState permissionState) {
        startActivity(new Intent(requireContext(), JTScanQRActivity.class));
    }

    public static boolean isGranted(PermissionHelper.PermissionState permissionState) {
        return permissionState.granted;
    }

    /**
     * Needs giftBoxView set and laid out, since the pivot comes from its size: 50% across, 74%
     * down. Over 1700 ms the box scales to 1.2 by fraction 0.1176 (about 200 ms), holds until
     * 0.8824 (about 1500 ms), then returns to 1. Meanwhile it rocks between 0 and 20 degrees every
     * 0.0882 (about 150 ms), five swings, and stays still for the last 200 ms. It repeats until
     * stopGiftBoxAnimation.
     */
    public final void animateGiftBox() {
        PropertyValuesHolder scaleXPropertyValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0F, 1.0F),
                Keyframe.ofFloat(0.11764706F, 1.2F), Keyframe.ofFloat(0.8823529F, 1.2F),
                Keyframe.ofFloat(1.0F, 1.0F));
        PropertyValuesHolder scaleYPropertyValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0F, 1.0F),
                Keyframe.ofFloat(0.11764706F, 1.2F), Keyframe.ofFloat(0.8823529F, 1.2F),
                Keyframe.ofFloat(1.0F, 1.0F));
        PropertyValuesHolder rotationPropertyValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.0F, 0.0F),
                Keyframe.ofFloat(0.0882353F, 20.0F), Keyframe.ofFloat(0.1764706F, 0.0F),
                Keyframe.ofFloat(0.26470587F, 20.0F), Keyframe.ofFloat(0.3529412F, 0.0F),
                Keyframe.ofFloat(0.44117644F, 20.0F), Keyframe.ofFloat(0.52941173F, 0.0F),
                Keyframe.ofFloat(0.617647F, 20.0F), Keyframe.ofFloat(0.7058824F, 0.0F),
                Keyframe.ofFloat(0.7941176F, 20.0F), Keyframe.ofFloat(0.8823529F, 0.0F),
                Keyframe.ofFloat(1.0F, 0.0F));

        giftBoxView.setPivotX(0.5f * giftBoxView.getWidth());
        giftBoxView.setPivotY(0.74f * giftBoxView.getHeight());
        giftBoxAnimator = ObjectAnimator.ofPropertyValuesHolder(giftBoxView,
                scaleXPropertyValuesHolder, scaleYPropertyValuesHolder, rotationPropertyValuesHolder);
        giftBoxAnimator.setDuration(1700L);
        giftBoxAnimator.setRepeatCount(ValueAnimator.INFINITE);
        giftBoxAnimator.start();
    }

    public void updateBadge() {
        // The dot shows when any one of the four settings checks is true.
        if (avatarDot != null) {
            ViewKt.setVisible(avatarDot, SettingsUtil.needsThemeUpdate(requireContext())
                    || SettingsUtil.needsAppIconUpdate(requireContext())
                    || SettingsUtil.hasUserName(requireContext())
                    || SettingsUtil.needsProfileSetup(false));
        }
    }

    public abstract String getTitleText();

    public void updateTitleStateText(String statusText) {
        // Status text goes into the collapsing toolbar title; layouts without one ignore it.
        if (collToolbarLayout != null) {
            collToolbarLayout.setTitle(statusText);
        }
    }

    /**
     * Subclasses with a toolbar override this; null skips the listener hookup and the gift box
     * capture.
     */
    @Override
    @Nullable
    public Toolbar getSupportToolbar() {
        return null;
    }

    /**
     * Makes the empty view fill the space left in the list: inner height minus every child not
     * holding the empty layout, minus 56 dp. Example: a 1000 px list with no padding, one 200 px
     * header and density 2 gives 1000 - 200 - 112 = 688 px. The empty view must contain a view
     * with id empty_layout, and only a changed value is applied.
     */
    public void checkEmptyViewHeight(View emptyView, RecyclerView list) {
        if (emptyView == null || emptyView.getVisibility() != View.VISIBLE) {
            return;
        }
        int height = list.getHeight() - list.getPaddingTop() - list.getPaddingBottom();
        int childCount = list.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View child = list.getChildAt(childIndex);
            // The child holding the empty layout is skipped, so its own height is not subtracted.
            if (child.findViewById(ViewIds.empty_layout) != null) {
                continue;
            }
            // Header and footer
            height -= child.getHeight();
        }

        // Bottom space
        height -= DensityUtils.dpToPx(requireContext(), 56.0F);

        View emptyLayout = emptyView.findViewById(ViewIds.empty_layout);
        if (emptyLayout.getMinimumHeight() != height) {
            emptyLayout.setMinimumHeight(height);

            ViewGroup.LayoutParams params = emptyView.getLayoutParams();
            // WRAP_CONTENT lets the empty view take the new minimum height of its child.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            emptyView.setLayoutParams(params);
        }
    }

    public void collapsedAppBar() {
        // Animates the app bar to collapsed, if the layout has one.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(false, true);
        }
    }

    private void onAvatarClicked(View avatar) {
        openMyProfile();
    }

    public final void refreshAvatar() {
        if (userAvatar != null) {
            userAvatar.setProfile(JTProfileManager.getInstance());
        }
    }

    /**
     * Opens the URL in the bridge or plain web view and stops any running animation. If the box
     * was waiting to animate, it is cleared and the URL stored as clicked;
     * onPrepareOptionsMenuSupport and onSupportVisible compare against that URL, so the same box
     * is not animated again.
     */
    public final void openGiftBox() {
        if (giftBoxUrlEvent.useBridge()) {
            BridgeWebViewActivity.startWithUrl(requireContext(), giftBoxUrlEvent.url());
        } else {
            WebViewActivity.start(requireContext(), giftBoxUrlEvent.url());
        }
        if (giftBoxAnimator != null) {
            stopGiftBoxAnimation();
        }
        if (giftBoxView != null) {
            giftBoxView = null;
            AppSettings.markGiftBoxClicked(giftBoxUrlEvent.url());
        }
    }

    public final void stopGiftBoxAnimation() {
        // Resetting the fraction to 0 returns the box to scale 1 and rotation 0, the first
        // keyframes; callers check for null first because the field is cleared here.
        giftBoxAnimator.cancel();
        giftBoxAnimator.setCurrentFraction(0.0F);
        giftBoxAnimator = null;
    }

    public final void openMyProfile() {
        FragmentExtKt.transactionWithAnimations(((MainSupportActivity) requireActivity())
                .getHomeFragment())
                .start(new UserCenterNavHostSupportFragment());
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // This event ends this tab's own pending preload in waitForAd.
        EventBus.INSTANCE.post(new TabSelectedEvent(getTab()));

        // The animation stops but giftBoxView is kept, so it restarts when the tab is visible
        // again; dismissing the popup also clears popupMenu through onDismiss.
        if (giftBoxAnimator != null) {
            stopGiftBoxAnimation();
        }

        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each time the tab becomes visible this starts the ad pipeline set up in
        // onViewCreatedSupport, subject to its one-second throttle and overlay check.
        EventBus.INSTANCE.post(new ResultCode(getAdShowEventType()));

        if (giftBoxView != null) {
            // A captured gift box is dropped if its URL was clicked meanwhile, and animated
            // otherwise.
            if (TextUtils.equals(giftBoxUrlEvent.url(), AppSettings.getClickGiftBoxUrl())) {
                giftBoxView = null;
            } else {
                animateGiftBox();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreatedSupport.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, since updateBadge changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDotChanged(DotChangedEvent event) {
        updateBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(JTProfileManager.LocalChangeEvent event) {
        // The avatar is refreshed for name or avatar keys, or when the emitter asks for it.
        if (event.payload.has("Basic.NickName")
                || event.payload.has("hdAvatarUrl")
                || Emitter.shouldRefreshAvatar(event)) {
            refreshAvatar();
        }

        // Because && binds tighter than ||, kids mode only adds the two due keys; it does not
        // trigger a badge update by itself.
        if (event.payload.has("Basic.NickName")
                || event.payload.has("Ue.Google")
                || event.payload.has("parentPhone")
                || event.payload.has("Ue.Email")
                || StoreChannel.isKidsMode()
                && (event.payload.has("familyMemberDue")
                || event.payload.has("kidsVipDue"))) {
            updateBadge();
        }
    }

    /**
     * Same checks for server refreshes, without the emitter check or the kids mode keys.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileRefreshedEvent(JTProfileManager.ServerRefreshEvent event) {
        if (event.payload.has("Basic.NickName")
                || event.payload.has("hdAvatarUrl")) {
            refreshAvatar();
        }
        if (event.payload.has("Basic.NickName")
                || event.payload.has("Ue.Email")
                || event.payload.has("Ue.Google")
                || event.payload.has("parentPhone")) {
            updateBadge();
        }
    }

    /**
     * Identity predicates used as Rx filters; unboxing a null Boolean would throw.
     */
    public static boolean isTrue(Boolean bool) {
        return bool;
    }

    public static boolean isTrueFlag(Boolean bool) {
        return bool;
    }

    public static boolean isAvailable(Boolean bool) {
        return bool;
    }

    /**
     * Posted when a tab becomes invisible; waitForAd is the listener in this class.
     */
    public record TabSelectedEvent(int tab) {
    }

    /**
     * Shows ad views inside the container of item_tab_ad; the View itself is the item data.
     */
    public static class TabAdAdapter extends JTConcatBaseQuickAdapter<View> {
        /**
         * Extra space under each ad row, in pixels; stays 0 unless keepMargin was passed.
         */
        public int bottomMargin = 0;

        public TabAdAdapter(Context context, List<View> data, boolean keepMargin) {
            super(ResourceIds2.item_tab_ad, data);

            if (keepMargin) {
                bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.tab_ad_bottom_margin);
            }
        }

        /**
         * A recycled container may still hold a different ad, which is removed first. An ad that
         * already has a parent is not added, since Android rejects adding a view that already has
         * a parent.
         */
        @Override
        public void convert(BaseViewHolder helper, View ad) {
            FrameLayout adContainer = helper.getView(ViewIds.ad_container);
            View child = adContainer.getChildAt(0);
            if (child != null && child != ad) {
                adContainer.removeView(child);
            }
            if (ad.getParent() == null) {
                adContainer.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The margin is set on each new row's layout params, which the cast requires to be
            // margin params.
            BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
            if (bottomMargin > 0) {
                ViewGroup.MarginLayoutParams adLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
                adLayoutParams.bottomMargin = bottomMargin;
                viewHolder.itemView.setLayoutParams(adLayoutParams);
            }
            return viewHolder;
        }
    }

    /**
     * Gift box target; useBridge chooses BridgeWebViewActivity over WebViewActivity.
     */
    public record GiftBoxUrlEvent(String url, boolean useBridge) {
    }
}
