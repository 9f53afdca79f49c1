/*
 * Sets up the app in its main process: UI metrics, store-channel and config state, auto-login, and
 * the refresh work that follows a login. Secondary processes only get a WebView data suffix. After
 * setup, the class reacts to three kinds of events: client state changes through
 * MtcDelegate.StateListener, process foreground and background through ProcessLifecycleOwner, and
 * activity lifecycle callbacks. Static fields such as currentActivity, inForeground, sessionReady
 * and skipSplash are written from these callbacks and read by other code. A main-looper
 * MainHandler delays background handling by 30 seconds; returning to the foreground with an
 * auto-login account, logging out, or rescheduling clears any pending message. After a login, a
 * chain of account requests runs in order and then refreshes calls and IM.
 */
package com.zenrimex.cyvabex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.helpers.JusHelper;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.FetchLoginTokenResponse;
import com.zenrimex.cyvabex.im.ImCallLogDbUtils;
import com.zenrimex.cyvabex.im.JTSystemInfoHelper;
import com.zenrimex.cyvabex.location.LiveLocationMonitor;
import com.zenrimex.cyvabex.location.LocationUtils;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.settings.appicon.JTAppIconSupportFragment;
import com.zenrimex.cyvabex.talkie.TalkieHelper;
import com.zenrimex.cyvabex.ui.settings.VideoFormatsNavFragment;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.utils.ParentAccountQRCodeHelperKt;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.CallHelper;

import app.message.MainRealmHolder;
import app.message.PrimaryKeyCache;

import app.home.HomeSupportFragment;

import app.config.ConfigManager;

import app.group.CallController;
import app.group.GroupTasks;
import app.group.KeepWakeUpManager;
import app.group.SessionManager;

import account.EventBus;
import account.ImMessageSender;
import account.NetworkTransformers;
import account.Schedulers;
import account.UeRequests;

import io.realm.RealmResults;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.Inet6Address;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.calllog2.KidsFriendControlManager;

import app.calllog.playback.ImChatManager;

import account.store.AppSettings;

import app.VersionChecker;

import app.moment.MomentManager;

import app.friend2.FriendOps;

import task.queue.ThemeManager;

import notification.NotificationHelper2;
import notification.PermissionUtils;

import app.system.AppInitializer;
import app.system.AppUtils;
import app.system.LocaleUtils;
import app.system.MtcDelegate;

import event.BackHandlerEvent;
import app.event.ConnectivityEvent;
import app.event.PlaceholderEvent;

import analytics.CallStatsTracker;
import app.analytics.events.EventTracker;
import app.analytics.events.NewThemeTracker;
import app.analytics.events.VipMaskTracker;

import app.consent.PrivacyDialogHelper;

import app.util2.AppBadgeUtil;
import app.util2.DayNightUtils;
import app.util2.DensityUtils;
import app.util2.DynamicShortcuts;
import util.FeatureSwitch;
import app.util2.LiveLocationConfig;
import app.util2.LogUtil;
import app.util2.MtcUserUtils;
import app.util2.SdkVersion;
import app.util2.StoreChannel;
import app.util2.SystemServices;

import app.params.ParamMapReader;

import app.contact.ContactObserverManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

public class JTApp extends Application implements MtcDelegate.StateListener, Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private static final String LOG_TAG = "JTApp";
    /**
     * Both message codes lead to onBackgroundTimeout. This one is sent when
     * scheduleBackgroundTimeout is called with false (from onAppStopped). The next one is sent
     * when it is called with true (from onLoggedIn).
     */
    private static final int MSG_SCHEDULE_TIMER = 1;
    private static final int MSG_SCHEDULE_BACKGROUD_TIMER = 2;
    /**
     * Pixel default kept until initApp replaces it with 44dp converted by DensityUtils; it only
     * holds in processes where initApp never runs.
     */
    public static int toolbarHeight = 162;
    public static boolean tablet;
    /**
     * Starts true. refreshSessionState recomputes it from the awake and login state.
     * onNetworkRecovered sets it back to true and runs the friend and moment sync only on a
     * false-to-true change.
     */
    public static boolean sessionReady = true;
    /**
     * Assigned in attachBaseContext, before onCreate, so it is set in every process, including
     * secondary ones that return early from onCreate.
     */
    public static JTApp instance; // application instance
    public static Context context; // the application context, read under this one name
    /**
     * Weak so a finished activity can still be collected. It is replaced on each onActivityStarted
     * and not cleared on stop or destroy, so get() can return an activity that is no longer
     * visible, or null once collected.
     */
    public static WeakReference<Activity> currentActivity;
    /**
     * Created at class load and bound to the main looper. Several methods call
     * removeCallbacksAndMessages(null), which drops every pending message on it, not only a single
     * timer.
     */
    public static final MainHandler mainHandler = new MainHandler();


    /**
     * Set by onLaunchAdShown. While it is true, onStart requests a launch ad only through the
     * time-in-background branch.
     */
    public static boolean skipSplash;
    public static boolean awakeByPush;
    public static boolean userActive;
    public static boolean callEnded;
    /**
     * Tablets may show the home screen in two panes.
     */
    public static boolean padLayoutEnabled = true;
    /**
     * Like defaultImageSize, a default that initApp overwrites: 48dp in pixels here, and the
     * display width in pixels there.
     */
    public static int defaultAvatarSize = 144;
    public static int defaultImageSize = 1080;
    /**
     * True between the process-level onStart and onStop; isReady simply returns it.
     */
    public static boolean inForeground;
    /**
     * Incremented in onActivityCreated and decremented in onActivityDestroyed. It counts
     * activities created but not yet destroyed across all threads, not activities that are
     * visible.
     */
    public static final AtomicInteger activeActivityCount = new AtomicInteger();
    /**
     * Only the main process assigns this, in onCreate; in other processes it stays null, which is
     * why onLowMemory checks it.
     */
    public AppScope appScope;
    /**
     * elapsedRealtime of the last process stop, or 0 until the first stop. onAppForeground uses 0
     * to spot the first foreground of this launch. onStart uses a value above 0 to tell a return
     * from the background.
     */
    public long backgroundTime;

    /**
     * Returns null when no activity has started yet or the referenced activity has been collected.
     */
    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static boolean isReady() {
        return inForeground;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run before any class from a secondary dex is loaded, so it comes right after the
        // base context is attached and before anything else.
        MultiDex.install(this);
        context = instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once in each process of the app. Only the process whose name
        // equals the package name continues to initApp.
        String process = AppUtils.getCurrentProcessName(this);
        if (!TextUtils.equals(process, getPackageName())) {
            if (SdkVersion.isAtLeastPie()) {
                try {
                    // Since Android P, WebView refuses to share one data directory between
                    // processes. Each secondary process therefore gets a suffix equal to its own
                    // name. The call throws if a WebView was already used in the process, so the
                    // failure is logged and setup continues.
                    WebView.setDataDirectorySuffix(process);
                } catch (Throwable t) {
                    LogUtil.errorWithThrowable(LOG_TAG, "WebView set data directory suffix fail", t);
                }
            }
            return;
        }
        // initApp runs before the AppScope is created, so settings, config and the auto-login
        // attempt are in place before initSdks.
        initApp();
        appScope = new AppScope();
        appScope.initSdks(this);
    }

    @Override
    public void onLowMemory() {
        // 仅主进程创建了 appScope
        if (appScope != null) {
            appScope.cancel();
        }
        super.onLowMemory();
    }

    /**
     * Runs only in the main process. The order matters: metrics, then settings migration and the
     * channel check, then observer registration, then config, then the auto-login attempt, and
     * last the global Rx error handler and config listener.
     */
    public final void initApp() {
        if (SdkVersion.isAtLeastAndroid11()) {
            LogUtil.debug(LOG_TAG, "isLowMemoryKillReportSupported:" + ActivityManager.isLowMemoryKillReportSupported());
            // A pid of 0 and a maximum of 0 ask for every recorded exit of the package. The list
            // comes newest first, so the loop logs only the most recent exit of the main process.
            List<ApplicationExitInfo> historicalList = SystemServices.getActivityManager(this).getHistoricalProcessExitReasons(getPackageName(), 0, 0);
            for (ApplicationExitInfo ai : historicalList) {
                if (ai.getProcessName().equals(getPackageName())) {
                    LogUtil.debug(LOG_TAG, "last exit info:" + ai);
                    break;
                }
            }
        }
        toolbarHeight = DensityUtils.dpToPx(this, 44.0F);
        tablet = DensityUtils.isTablet(this);
        defaultAvatarSize = DensityUtils.dpToPx(this, 48.0F);
        // Uses the width of the orientation the process started in; it is not updated on rotation
        // here.
        defaultImageSize = getResources().getDisplayMetrics().widthPixels;
        // Migration runs before getStoreChannel is read below, so the comparison uses migrated
        // settings.
        AppSettings.migrate(this);
        boolean clearWebCache = false;
        // The stored channel is always updated to the current one. The cache is cleared only when
        // a non-empty stored channel differs: stored "" with current "A" just records "A", while
        // stored "A" with current "B" deletes the cache and stores "B".
        if (!TextUtils.equals(StoreChannel.getChannel(), AppSettings.getStoreChannel())) {
            clearWebCache = !TextUtils.isEmpty(AppSettings.getStoreChannel());
            AppSettings.setStoreChannel(StoreChannel.getChannel());
        }
        if (clearWebCache) {
            // 渠道变化时清理 WebView 的 GPU 缓存
            kotlin.io.FilesKt.deleteRecursively(new File(getFilesDir().getParent() + "/app_webview/GPUCache"));
        }
        // Registering here lets ProcessLifecycleOwner deliver onStart and onStop for the whole
        // process, and lets every later activity reach the callbacks below. ProcessLifecycleOwner
        // sends onStop with a short delay after the last activity stops.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);
        DayNightUtils.applyDayNightMode();

        reportIpv6AndInstaller();
        // The config source has to be set before reloadConfig reads from it.
        ConfigManager.setSource(JusHelper.getInstance().getConfigOnline());
        ConfigManager.reloadConfig();
        AppInitializer.init(this);

        // 登录
        String auto = AppSettings.getAutoLogin();
        // Auto-login needs three things: a stored account, privacy consent, and no forced update
        // pending. Without them the client is not even opened here.
        if (!auto.isEmpty() && PrivacyDialogHelper.isPrivacyAgreed() && !VersionChecker.hasForcedUpdate(this)) {
            MtcDelegate.cliOpen(this);
            JTProfileManager.getInstance().upgradeLocalData();
            ImChatManager.INSTANCE.resetAllCallLogs();
            // With a locally stored password the client logs in at once; without one, the password
            // is first fetched from the server for the parsed account.
            String pass = MtcUeDb.Mtc_UeDbGetPassword();
            if (!auto.isEmpty() && !TextUtils.isEmpty(pass)) {
                MtcDelegate.cliLogin(this, 0);
            } else {
                // 自动登录账号格式为 "类型)账号"，没有类型时默认为手机号
                String[] parts = auto.split("\\)");
                String loginType;
                String loginId;
                // Any other number of parts falls back to the whole string as a phone id. For
                // example, "email)x" gives type "email" and id "x", "12345" gives phone "12345",
                // and "a)b)c" has three parts, so it becomes phone "a)b)c".
                if (parts.length == 2) {
                    loginType = parts[0];
                    loginId = parts[1];
                } else {
                    loginType = "phone";
                    loginId = auto;
                }
                MtcDelegate.setupDeviceInfo(this);
                // Waits for the client to be ready before fetching the password. A failed fetch
                // becomes an empty stream, so no login is tried and no error reaches RxJava. The
                // subscription is not kept.
                Observable.just(Boolean.TRUE)
                        .compose(NetworkTransformers.cliReadyTransformer())
                        .flatMap(b -> UeRequests.fetchPassword(loginType, loginId))
                        .onErrorResumeWith(Observable.empty())
                        .doOnNext(b -> onPasswordFetched(b))
                        .subscribe();
            }
        }

        if (!AdvancedSettingsActivity.isTestMode()) {
            // Without a global handler, RxJava passes errors that have no subscriber left to the
            // thread's uncaught handler. In test mode that default is kept, so such errors still
            // show up.
            RxJavaPlugins.setErrorHandler(t -> reportRxError(t));
        }
        // The listener receives the set of config keys that changed in a reload.
        ConfigManager.addListener(needUpdate -> onConfigUpdated(needUpdate));
    }

    /**
     * The fetched value is ignored; any emitted item leads to a login.
     */
    private void onPasswordFetched(Boolean result) {
        MtcDelegate.cliLogin(this, 0);
    }

    private void onConfigUpdated(Set needUpdate) {
        // An empty set is handled as a full reload for the app-icon step. The AV1 branch runs only
        // for a non-empty set that lacks the icon key.
        if (needUpdate.isEmpty() || needUpdate.contains("appIconUnSupportManufacturer")) {
            List list = ConfigManager.getAppIconUnsupportedManufacturers();
            // A null or empty manufacturer list leaves the app icon unchanged.
            if (list != null && !list.isEmpty()) {
                JTAppIconSupportFragment.companion.updateAppIcon(this, list);
            }
        } else if (needUpdate.contains("callAV1Enabled")) {
            // Video formats are refreshed only when an auto-login account exists.
            if (!AppSettings.getAutoLogin().isEmpty()) {
                VideoFormatsNavFragment.helper.refreshFormats();
            }
        }
    }

    /**
     * Used as the global RxJava error handler; it only logs and reports, so the error never
     * reaches the uncaught-exception handler.
     */
    public static void reportRxError(Throwable t) {
        LogUtil.errorWithThrowable("JTError", "RxJavaPlugins catch error", t);
        LogUtil.logException(t);
    }

    public final void onAppStopped() {
        inForeground = false;
        // Stored so onStart can measure how long the app stayed in the background, and so later
        // foregrounds are no longer treated as the first.
        backgroundTime = SystemClock.elapsedRealtime();
        // 延迟处理进入后台
        scheduleBackgroundTimeout(false);
    }

    /**
     * Runs from the process-level onStart. The update check and connectivity event happen even
     * without an account; the rest needs a stored auto-login account.
     */
    public final void onAppForeground() {
        inForeground = true;
        if (backgroundTime == 0) {
            // 本次启动完成后第一次进入前台，启动检查更新
            if (PrivacyDialogHelper.isPrivacyAgreed()) {
                VersionChecker.startCheck(this);
            }
        }
        EventBus.INSTANCE.post(new ConnectivityEvent());
        if (AppSettings.getAutoLogin().isEmpty()) {
            return;
        }

        // Dropping every pending message cancels the 30-second background timeout, so a quick
        // return never suspends the client.
        mainHandler.removeCallbacksAndMessages(null);
        // Read before setAwakeState(true) so it reflects the state reached while in the
        // background. The IM refresh below happens only if the client was still awake.
        boolean wasAwake = MtcUserUtils.isAwake();
        MtcUserUtils.setAwakeState(true, 0, "enterForeground");

        // 进入前台时恢复通知，清除非应用通知
        if (ImChatManager.INSTANCE.isNotifyDisabled()) {
            ImChatManager.INSTANCE.setNotifyDisabled(false);
            JusHelper.getInstance().clearNotAppNotifications(this);
        }

        // 登出状态再切换回前台重新登录
        if (MtcDelegate.getState() == 17) {
            MtcDelegate.cliLogin(this, 0);
        } else if (MtcDelegate.getState() == 16) {
            MtcDelegate.refreshCli();
            // IM is refreshed only when the profile has an IM version above 0 and the client is
            // not already reconnecting.
            if (wasAwake && JTProfileManager.getInstance().getImVersion() > 0 && !MtcCli.Mtc_CliIsReconning()) {
                ImChatManager.INSTANCE.refreshIm();
            }
        }
    }

    /**
     * Publishes pending moments and comments in parallel. takeUntilEventTransformer decides when
     * both streams are cut off.
     */
    public final void publishPendingMoments() {
        Observable.merge(MomentManager.publishPendingMomentsObservable(), MomentManager.publishPendingComments())
                .compose(NetworkTransformers.takeUntilEventTransformer())
                .subscribe();
    }

    private void publishPendingOnReady(Boolean b) {
        publishPendingMoments();
    }

    /**
     * State 16 runs onLoggedIn and state 18 runs onLoggedOut. State 17 schedules a relogin only
     * with an account and a network; otherwise onNetTypeChanged or onAppForeground retries later.
     */
    @Override
    public void onStateChanged(int state) {
        switch(state) {
            case 16:
                onLoggedIn();
                break;
            case 17:
                if (!AppSettings.getAutoLogin().isEmpty() && MtcDelegate.isNetworkAvailable()) {
                    MtcDelegate.scheduleRelogin(this);
                }
                break;
            case 18:
                onLoggedOut();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetTypeChanged(int oldNet, int newNet) {
        // A change away from -2 is skipped. Any other network change in state 17, with an account
        // present, logs in again at once.
        if (oldNet != -2 && MtcDelegate.getState() == 17)  {
            if (!AppSettings.getAutoLogin().isEmpty()) {
                MtcDelegate.cliLogin(this, 0);
            }
        }
    }

    /**
     * Runs on each login, not just the first. It reports, starts push, schedules the background
     * timer, and then starts the account refresh and pending-publish streams without waiting for
     * them.
     */
    public final void onLoggedIn() {
        // 每次登陆都更新本地数据
        JTProfileManager.getInstance().upgradeLocalData();

        // 上报设备信息
        reportProfileInfo();

        // 开启推送
        JusHelper.getInstance().startPush(this);
        // 上报登录账号id
        EventTracker.track(MtcUeDb.Mtc_UeDbGetIdTypeX() + ":" + MtcUeDb.Mtc_UeDbGetId());

        // 启动后台定时器
        scheduleBackgroundTimeout(true);

        // 登录后刷新账号相关数据
        Observable.just(JTProfileManager.getInstance().getLastSyncTime())
                .flatMap(lastSyncTime -> buildRefreshChain(lastSyncTime))
                .lastElement()
                .toObservable()
                .onErrorResumeWith(Observable.empty())
                .doOnSubscribe(d -> onRefreshStart((Disposable) d))
                .doFinally(() -> onRefreshDone())
                .doFinally(() -> subscribeBackHandler())
                .compose(NetworkTransformers.takeUntilEventTransformer())
                .subscribe();

        // 发布未发送的动态
        Observable.just(Boolean.TRUE)
                .compose(NetworkTransformers.backgroundTransformer())
                .doOnNext(b -> publishPendingOnReady(b))
                .compose(NetworkTransformers.takeUntilEventTransformer())
                .subscribe();

        // Sync user locations again
        if (JTProfileManager.getInstance().getLocationShareCount() > 0 && PermissionUtils.isGranted(this, 1)) {
            if (LocationUtils.Companion.isGpsEnabled(this) && LocationUtils.Companion.hasLocationPermission(this) && LiveLocationConfig.INSTANCE.isEnabled()) {
                LiveLocationMonitor.INSTANCE.registerUserActivity();
            }
        }
        JTSystemInfoHelper.INSTANCE.checkSystemInfo("login");
        JTProfileManager.getInstance().markLastLogin();
    }

    /**
     * Undoes a login. Identity fields are cleared first. The provision is saved before the client
     * stops, and only then are caches, queued messages, badges, notifications, observers, profile,
     * drafts, location, talkie, shortcuts and sender caches reset.
     */
    public final void onLoggedOut() {
        // 清除身份信息
        MtcUeDb.Mtc_UeDbSetUserName("");
        MtcUeDb.Mtc_UeDbSetFacebook("");
        MtcUeDb.Mtc_UeDbSetGoogle("");
        MtcUeDb.Mtc_UeDbSetHuawei("");
        MtcUeDb.Mtc_UeDbSetEmail("");
        MtcUeDb.Mtc_UeDbSetPhone("");
        MtcUeDb.Mtc_UeDbSetAuthCountryCode("");
        MtcProfDb.Mtc_ProfDbSetCountryCode("");

        // 清除通话信息
        CallController.getInstance().clearCalls();

        // 停止推送
        JusHelper.getInstance().stopPush(this, true);

        // 保存配置并停止客户端
        MtcProf.Mtc_ProfSaveProvision();
        MtcCli.Mtc_CliStop();

        // 清除缓存
        PrimaryKeyCache.clear();

        // 清除主题缓存
        ThemeManager.getInstance().reset();

        // 清除未读
        ImCallLogDbUtils.clearPendingReadInfos();

        // 清除消息队列
        mainHandler.removeCallbacksAndMessages(null);
        // Removes the sticky PlaceholderEvent, so subscribers that register after logout do not
        // receive the old one.
        EventBus.INSTANCE.clearSticky(PlaceholderEvent.class);

        // 清除BADGE
        AppBadgeUtil.setBadgeCount(this, 0);
        NotificationHelper2.instance.clearAllNotifications();

        // Stop contacts observer
        ContactObserverManager.getInstance().unregisterObserver(this);

        // Clear user profile
        JTProfileManager.clear();

        // Clear drafts
        MomentManager.clearDrafts();
        LiveLocationMonitor.INSTANCE.stop();

        TalkieHelper.INSTANCE.endTalkie(true);

        ParentAccountQRCodeHelperKt.setParentAccountBound(false);

        KidsFriendControlManager.INSTANCE.clearQueue();

        DynamicShortcuts.INSTANCE.removeAllShortcuts();

        ImMessageSender.clearCaches();
    }

    /**
     * Runs as a doFinally action after the login refresh, so the BackHandlerEvent is posted
     * whether the chain completed, failed or was disposed.
     */
    public static void subscribeBackHandler() {
        EventBus.INSTANCE.post(new BackHandlerEvent());
    }

    /**
     * Paired with onRefreshStart: the flag is false while the login refresh runs and true again
     * once it ends.
     */
    public static void onRefreshDone() {
        // 刷新ui
        HomeSupportFragment.Factory.setFirstLaunchFlag(true);
    }

    public static void onRefreshStart(Disposable d) {
        // 刷新ui
        HomeSupportFragment.Factory.setFirstLaunchFlag(false);
    }

    public static void refreshOnSubscribe(Disposable d) {
        refreshCallAndIm();
    }

    public static void refreshOnNext(Boolean b) {
        refreshCallAndIm();
    }

    /**
     * With an earlier sync (lastSyncTime above 0), calls and IM refresh as soon as the chain is
     * subscribed, using local data. With lastSyncTime 0 they refresh after each value the chain
     * emits, that is, after server data has arrived.
     */
    private ObservableSource buildRefreshChain(Long lastSyncTime) {
        return lastSyncTime > 0L ? loadLoginChainStart().doOnSubscribe(d -> refreshOnSubscribe((Disposable) d)) : loadLoginChainStart().doOnNext(b -> refreshOnNext((Boolean) b));
    }

    /**
     * Each flatMap step ignores the Boolean it receives, so a FALSE result does not stop later
     * steps. If a step emits several values, the later steps run once for each of them. Only the
     * token and session steps turn errors into FALSE; an error from any other step ends the chain.
     */
    public final Observable loadLoginChainStart() {
        return AccountBinder.loadBindings()
                .flatMap(b -> fetchLoginTokenIfNeeded((Boolean) b))
                .flatMap(b -> syncProfileToServer((Boolean) b))
                .flatMap(b -> refreshUserSession((Boolean) b))
                .flatMap(b -> syncFriendsOnStart((Boolean) b))
                .doOnNext(b -> onStatsTrigger((Boolean) b))
                .flatMap(b -> refreshGroupVipIfEnabled((Boolean) b));
    }

    public static ObservableSource syncFriendsOnStart(Boolean b) {
        return FriendOps.syncFriends();
    }

    public static void onStatsTrigger(Boolean b) {
        reportUserStats();
    }

    /**
     * A token is fetched only when none is stored, using the id, id type and password from the
     * local database. Success saves the token and emits TRUE. Any failure, including one inside
     * saveLoginToken, emits FALSE so the chain goes on.
     */
    public static ObservableSource fetchLoginTokenIfNeeded(Boolean b) {
        if (TextUtils.isEmpty(JTProfileManager.getInstance().getLoginToken())) {
            return ApiClientHelper.Companion.getApi().fetchLoginToken(
                                    MtcUeDb.Mtc_UeDbGetId(),
                                    MtcUeDb.Mtc_UeDbGetIdTypeX(),
                                    MtcUeDb.Mtc_UeDbGetPassword(),
                                    true)
                            .compose(NetworkTransformers.ioToMainTransformer())
                            .doOnNext(r -> saveLoginToken(r))
                    .map(r -> alwaysTrueOnLogin(r))
                    .onErrorReturnItem(Boolean.FALSE);
        }else{
            return Observable.just(Boolean.TRUE);
        }
    }

    public static Boolean alwaysTrueOnLogin(FetchLoginTokenResponse response) {
        return Boolean.TRUE;
    }

    public static void saveLoginToken(FetchLoginTokenResponse response) {
        // Reads the token through getData(); an exception thrown here becomes the FALSE from
        // onErrorReturnItem in fetchLoginTokenIfNeeded.
        JTProfileManager.getInstance().setLoginToken(response.getData().getToken());
    }

    public static ObservableSource refreshUserSession(Boolean b) {
        // Runs the session request on a single-thread scheduler and turns a failure into FALSE, so
        // friend sync still follows.
        return ApiClientHelper.Companion.getApi().setUserSession().subscribeOn(Schedulers.factory.getSingleThreadScheduler()).onErrorReturnItem(Boolean.FALSE);
    }

    public static ObservableSource syncProfileToServer(Boolean b) {
        return JTProfileManager.getInstance().syncToServer();
    }

    public static ObservableSource refreshGroupVipIfEnabled(Boolean b) {
        // When group VIP is switched off, it emits FALSE at once and makes no request.
        if (FeatureSwitch.isGroupVipEnabled()) {
            return GroupTasks.refreshGroupVip(JTProfileManager.getInstance().getServerGroupUpdateTime());
        }else{
            return Observable.just(Boolean.FALSE);
        }
    }

    /**
     * Reports the total friend count together with a count that depends on the mode. In kids mode
     * it counts friends with a non-empty packageName that does not contain "kids"; otherwise it
     * counts those containing "kids". For example, packages null, "", "a.kids" and "a.main" give 1
     * in kids mode and 1 otherwise.
     */
    public static void reportUserStats() {
        RealmResults src = FriendOps.queryFriends(MainRealmHolder.obtainMainRealm());
        int callLog;
        if (StoreChannel.isKidsMode()) {
            callLog = (int) src.where()
                    .isNotNull("packageName")
                    .isNotEmpty("packageName")
                    .beginGroup()
                    .not()
                    .contains("packageName", "kids")
                    .endGroup()
                    .count();
        } else {
            callLog = (int) src.where()
                    .contains("packageName", "kids")
                    .count();
        }
        CallStatsTracker.trackCallStats(src.size(), callLog);
        NewThemeTracker.trackUserTheme();
    }

    public static void refreshCallAndIm() {
        CallHelper.Companion.refreshCalls();

        // 刷新IM数据
        ImChatManager.INSTANCE.refreshIm();
    }

    public static void onBackgroundTimeout() {
        handleBackgroundTimeout();
    }

    /**
     * Suspends only when no ongoing session is shown and KeepWakeUpManager is not running. The
     * client is set to sleep after ConfigManager's wait and notifications are muted;
     * onAppForeground lifts the mute and clears notifications that do not belong to the app.
     */
    public static void handleBackgroundTimeout() {
        boolean isOnGoingSession = SessionManager.showOngoingSession(true);
        if (isOnGoingSession) {
            return;
        }

        if (KeepWakeUpManager.isRunning()) {
            return;
        }

        MtcUserUtils.setAwakeState(false, ConfigManager.getWaitMsBeforeSuspend(), "didEnterBackground");
        ImChatManager.INSTANCE.setNotifyDisabled(true);
    }

    /**
     * Does nothing, and leaves pending messages alone, when the timer is disabled or there is no
     * account. Otherwise it clears every queued message and posts one code after 30,000 ms: the
     * second code when onStart is true, else the first.
     */
    public static void scheduleBackgroundTimeout(boolean onStart) {
        if (AppUtils.isBackgroundTimerDisabled()) {
            return;
        }
        String auto = AppSettings.getAutoLogin();
        if (auto.isEmpty()) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.sendEmptyMessageDelayed(onStart ? MSG_SCHEDULE_BACKGROUD_TIMER : MSG_SCHEDULE_TIMER, 30000L);
    }

    /**
     * These lifecycle overrides only forward to the interface defaults; onStart and onStop are the
     * ones that act.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    /**
     * Foreground handling runs first. A launch ad is then requested only in full-app mode, when
     * returning from the background with an account, off the splash screen, and with no ongoing
     * session shown.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        LogUtil.debug(LOG_TAG, "onAppStart");
        onAppForeground();
        Activity activity = currentActivity != null ? currentActivity.get() : null;
        if (activity == null) {
            return;
        }

        if (StoreChannel.isKidsMode()) {
            return;
        }

        // 从后台回到前台时才考虑显示闪屏
        if (backgroundTime > 0 && !(activity instanceof SplashActivity) && !AppSettings.getAutoLogin().isEmpty()) {
            if (!SessionManager.showOngoingSession(true)) {
                // 未标记跳过闪屏且主界面顶部 tab 不可见，或在后台停留超过配置时长
                if ((!skipSplash && (!(activity instanceof MainSupportActivity) || !((MainSupportActivity)activity).getHomeFragment().isTopTabVisible())) || (ConfigManager.isBgLaunchAdLoad() && SystemClock.elapsedRealtime() - backgroundTime > ConfigManager.getBgLaunchAdShowInMillis())) {
                    SplashActivity.requestLaunchAd(
                            activity,
                            ConfigManager.isBgLaunchAdLoad() && SystemClock.elapsedRealtime() - backgroundTime > ConfigManager.getBgLaunchAdShowInMillis(),
                            "background"
                    ).subscribe();
                }
            }
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        LogUtil.debug(LOG_TAG, "onAppStop");
        onAppStopped();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logActivityLifecycle(activity, "onActivityCreated");
        // Counted at creation, so activities restored after process death are included as well.
        activeActivityCount.incrementAndGet();
        SessionManager.registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivityLifecycle(activity, "onActivityStarted");
        // The most recently started activity becomes current, even if an earlier one is still
        // visible beneath it.
        currentActivity = new WeakReference<>(activity);
        // Registered on start and unregistered in onActivityStopped, so only started activities
        // stay registered.
        ParamMapReader.instance.register(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivityLifecycle(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivityLifecycle(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivityLifecycle(activity, "onActivityStopped");
        ParamMapReader.instance.unregister(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logActivityLifecycle(activity, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivityLifecycle(activity, "onActivityDestroyed");
        activeActivityCount.decrementAndGet();
        SessionManager.unregisterActivity(activity);
    }

    /**
     * Once a launch ad has shown, a return from the background shows another one only after the
     * configured time in the background (see onStart).
     */
    public static void onLaunchAdShown() {
        skipSplash = true;
    }

    /**
     * The first foreground skipped the update check while consent was missing; it runs now.
     */
    public static void initAfterPrivacyAgreed() {
        VersionChecker.startCheck(instance);
    }

    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    /**
     * The wake flag is ignored; the state is read again in refreshSessionState.
     */
    public static void onWakeStateChanged(boolean wake) {
        refreshSessionState();
    }

    public static void onReconnected() {
        onNetworkRecovered(true);
    }

    public static void setAwakeByPush(boolean awake) {
        awakeByPush = awake;
    }

    public static void setUserActive(boolean active) {
        userActive = active;
    }

    public static void setCallEnded(boolean ended) {
        callEnded = ended;
    }

    /**
     * Logs the activity's getLogTag when it is a BaseActionBarActivity with a non-empty tag, and
     * the simple class name otherwise.
     */
    public final void logActivityLifecycle(Activity activity, String event) {
        String name = activity.getClass().getSimpleName();
        if (activity instanceof BaseActionBarActivity) {
            String tag = ((BaseActionBarActivity) activity).getLogTag();
            if (!TextUtils.isEmpty(tag)) {
                name = tag;
            }
        }
        LogUtil.debug(LOG_TAG, event + ":" + name);
    }

    /**
     * Ready means awake and logged in. When ready, it refreshes calls and IM and syncs friends and
     * pending moments. When not ready, it leaves the flag false, so the next onNetworkRecovered
     * runs the sync once.
     */
    public static void refreshSessionState() {
        sessionReady = MtcUserUtils.isAwake() && MtcDelegate.isLoggedIn();
        if (sessionReady) {
            refreshCallAndIm();
            Observable.merge(FriendOps.syncFriends(), MomentManager.publishPendingMomentsObservable(), MomentManager.publishPendingComments())
                .compose(NetworkTransformers.takeUntilEventTransformer())
                .subscribe();
        }
    }

    /**
     * Does nothing while disconnected, logged out or reconnecting. Calls and IM refresh on each
     * recovery; the friend and moment sync runs only if sessionReady was false, and the flag is
     * set true before it starts.
     */
    public static void onNetworkRecovered(boolean connected) {
        if (connected && MtcDelegate.isLoggedIn()) {
            if (!MtcCli.Mtc_CliIsReconning()) {
                refreshCallAndIm();
                if (!sessionReady) {
                    sessionReady = true;
                    Observable.merge(FriendOps.syncFriends(), MomentManager.publishPendingMomentsObservable(), MomentManager.publishPendingComments())
                        .compose(NetworkTransformers.takeUntilEventTransformer())
                            .subscribe();
                }
            }
        }
    }

    public static void reportIpv6AndInstaller() {
        try {
            String ipv6 = "0";
            // "1" only when the local address is an IPv6 one; a null address also gives "0".
            if (AppUtils.getLocalIpAddress() instanceof Inet6Address) {
                ipv6 = "1";
            }

            String pkgName = "Unknown";
            // A null or empty installer package is reported as "Unknown". Any exception in the
            // method is logged and not rethrown.
            String installer = AppUtils.getInstallerPackage(JTApp.instance);
            if (!TextUtils.isEmpty(installer)) {
                pkgName = installer;
            }

            LogUtil.debug(LOG_TAG, "installer:" + pkgName);
            EventTracker.trackPairs("ipv6", ipv6, "channel", StoreChannel.getChannel(), "installer", pkgName);
        } catch (Throwable t) {
            LogUtil.errorWithThrowable(LOG_TAG, "update profile fail", t);
        }
    }

    public static void reportProfileInfo() {
        try {
            // AppLocale
            String appLocale = LocaleUtils.getAppLocale().getLanguage();
            // An empty application locale list means the app follows the system locale, so the
            // language gets an "auto." prefix, as in "auto.de".
            if (AppCompatDelegate.getApplicationLocales().isEmpty()) {
                appLocale = "auto." + appLocale;
            }

            // LoginCountry
            String loginCountry = MtcUeDb.Mtc_UeDbGetCC();
            // An empty login country code is stored and reported as "empty"; the SIM country is
            // saved as it is.
            if (TextUtils.isEmpty(loginCountry)) {
                loginCountry = "empty";
            }

            JTProfileManager p = JTProfileManager.getInstance();
            p.setLoginCountry(loginCountry);
            p.setPhoneCountry(AppUtils.getSimCountryCode(JTApp.instance));
            // The has* values are the strings "true" or "false", based on whether each profile
            // field is non-empty.
            EventTracker.trackPairs(
                    "language", appLocale,
                    "vipType", VipMaskTracker.buildVipMask(),
                    "loginCountry", loginCountry,
                    "idType", MtcUeDb.Mtc_UeDbGetIdTypeX(),
                    "hasPhone", String.valueOf(!TextUtils.isEmpty(p.getPhone())),
                    "hasCyvaBexId", String.valueOf(!TextUtils.isEmpty(p.getCyvaBexId())),
                    "hasEmail", String.valueOf(!TextUtils.isEmpty(p.getEmail())),
                    "hasGoogle", String.valueOf(!TextUtils.isEmpty(p.getGoogle())));
        } catch (Throwable t) {
            LogUtil.errorWithThrowable(LOG_TAG, "update profile fail", t);
        }
    }

    /**
     * Bound to the main looper, so timeouts run on the main thread whatever thread scheduled them.
     * Message codes other than the two timer codes are ignored.
     */
    public static class MainHandler extends Handler {

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCHEDULE_TIMER:
                case MSG_SCHEDULE_BACKGROUD_TIMER:
                    onBackgroundTimeout();
                    break;
            }
        }
    }
}
