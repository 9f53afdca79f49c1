/*
 * Splash screen that decides whether to show a launch ad, shows it, and then forwards to the main
 * screen. While isNewLaunchFlow holds, the static helpers build intents that route through this
 * screen; otherwise they go straight to MainSupportActivity. initView runs one Rx chain: consent
 * and VIP checks, ad preparation or loading, waits for resume and layout, a fallback over six ad
 * sources, then a countdown or video-end wait before navigateToMain. isActive, toggled by onPause
 * and onResume, and SplashEvent, posted on each resume, let the chain pause and continue.
 */
package com.zenrimex.cyvabex.ui.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;
import androidx.core.view.ViewKt;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.BaseActivityKt;
import com.zenrimex.cyvabex.helpers.JusHelper;
import com.zenrimex.cyvabex.im.ChatPublicAccountFragment;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.moment.ui.MomentPickerFragment;
import com.zenrimex.cyvabex.ui.friends.NewFriendsSupportFragment;

import adextra.FallbackLaunchAd;
import app.ads.ConsentManager;
import app.ads.AdManager;
import app.ads.LaunchAdTracker;
import ads.VideoAdEndEvent;
import adsource.FifthLaunchAd;
import adsource.FourthLaunchAd;
import adsource.PrimaryLaunchAd;
import adsource.SecondaryLaunchAd;
import adsource.ThirdLaunchAd;
import app.config.ConfigManager;
import data.AdUnitStore;
import app.databinding.LottieBinding;
import app.dialog2.ConfirmDialog;
import io.reactivex.rxjava3.disposables.Disposable;
import app.errors.ErrorCodeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import recyclerview.insets.WindowInsetsHelper;
import kotlin.Unit;
import com.trello.rxlifecycle4.android.ActivityEvent;
import app.system.MtcDelegate;
import app.consent.PrivacyDialogHelper;
import res.LayoutIds;
import res.RawIds;
import app.res.StringIds;
import app.res.StyleIds;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;
import account.ContextArgTask;
import account.EventBus;
import account.NetworkTransformers;
import account.ViewClickObservables;
import account.store.AppSettings;
import app.util2.DensityUtils;
import app.util2.NavigationUtils;
import util.OsVersionUtils;
import app.util2.SdkVersion;
import app.util2.ViewExtKt;
import app.vip.VipGate;
import moment.publish.MomentPublishSupportFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Splash 主流程 Activity。
 *
 * 关键点：
 * - Launch 广告加载与展示通过 RxJava 事件流串联。
 * - 广告展示倒计时期间需要监听 Resume 事件。
 */
@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivityKt<LottieBinding> {
    /**
     * Process-wide flag, set whenever any splash chain ends or is disposed. Once it is true,
     * isNewLaunchFlow returns false and the helpers open MainSupportActivity directly.
     */
    public static boolean splashDone = false;
    /**
     * The screens that the app's own splash routes (NavigationUtils) name. An intent from another
     * app may name no other.
     */
    private static final List<Class<?>> NAV_CLASSES = Arrays.asList(ChatPublicAccountFragment.class,
            ChatSupportFragment.class, MomentPickerFragment.class, MomentPublishSupportFragment.class,
            NewFriendsSupportFragment.class);

    /**
     * False between onPause and onResume. The ad chain checks it to hold its waits and to abort
     * the countdown so that it restarts after resume.
     */
    public boolean isActive = true;
    /**
     * Read from extra_try_show_ad. It is true when requestLaunchAd opened this instance; the
     * instance then only shows the ad and finishes back to its caller instead of opening the main
     * screen.
     */
    public boolean tryShowAd = false;
    /**
     * Tracking source. initView keeps only background or login from the intent and turns any other
     * value, including null, into launch.
     */
    public String fromTrack = "launch";
    /**
     * Kept so onDestroy can cancel the running intro animation. It stays null until
     * startAnimations runs.
     */
    public AnimatorSet animatorSet;

    public static void startMainWithTab(Context context, int tab, String from) {
        startMainWithUri(context, tab, from, null);
    }

    public static void startMainWithUri(Context context, int tab, String from, Uri uri) {
        context.startActivity(buildMainIntent(context, tab, from, uri));
    }

    public static void startMainNewTask(Context context, int tab, String from) {
        context.startActivity(buildMainIntent(context, tab, from, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * On the splash route the tab and uri ride on the splash intent, and openMainActivity reads
     * them back later.
     */
    public static Intent buildMainIntent(Context context, int tab, String from, Uri uri) {
        if (isNewLaunchFlow()) {
            Intent intent = buildSplashIntent(context, from);
            intent.putExtra("extra_tab", tab);
            intent.putExtra("extra_from_uri", uri);
            return intent;
        } else {
            return MainSupportActivity.createIntentWithUri(context, tab, uri);
        }
    }

    /**
     * Example: a non-VIP user with ads enabled gives true; a VIP user who has agreed to privacy
     * gives false; once splashDone is set, every case gives false.
     */
    public static boolean isNewLaunchFlow() {
        return !splashDone
                && ((!AppSettings.isVip(true) && VipGate.isAdEnabled()) || !PrivacyDialogHelper.isAgreed());
    }

    public static Intent buildSplashIntent(Context context, String from) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("extra_from_track", from);
        return intent;
    }

    /**
     * Share type and content are attached in both branches. On the splash route, extra_class tells
     * navigateToMain to open the share tab with them.
     */
    public static void startShareMain(Context context, String content,
                                      int shareType, String from) {
        Intent intent;
        if (isNewLaunchFlow()) {
            intent = buildSplashIntent(context, from);
            intent.putExtra("extra_class", MainSupportActivity.class);
        } else {
            intent = MainSupportActivity.createIntentForTab(context, MainSupportActivity.SHARE_TAB);
        }
        intent.putExtra("extra_share_type", shareType);
        intent.putExtra("extra_share_content", content);
        context.startActivity(intent);
    }

    public static void startMainDefault(Context context, String from) {
        startMainWithTab(context, MainSupportActivity.DEFAULT_TAB, from);
    }

    /**
     * Emits false at once when ads are disabled, when the activity is not an AppCompatActivity,
     * or, unless force is set, when none of the six launch-ad sources is enabled. Otherwise it
     * opens a splash instance in ad-only mode and emits true when that instance returns.
     */
    public static Observable<Boolean> requestLaunchAd(Activity activity, boolean force, String from) {
        if (VipGate.isAdEnabled() && activity instanceof AppCompatActivity) {
            if (!force
                    && !PrimaryLaunchAd.enabledState("").getValue()
                    && !SecondaryLaunchAd.enabledState("").getValue()
                    && !ThirdLaunchAd.enabledState("").getValue()
                    && !FourthLaunchAd.enabledState("").getValue()
                    && !FifthLaunchAd.enabledState("").getValue()
                    && !FallbackLaunchAd.enabledState("").getValue()) {
                return Observable.just(Boolean.FALSE);
            }
            // 以 ActivityResult 方式启动广告页，返回后发出 true
            return Observable.create(new ContextArgTask(activity, from) {
                @Override
                public void subscribe(ObservableEmitter emitter) {
                    Intent intent = new Intent((Context) getFirstArg(), SplashActivity.class);
                    intent.putExtra("extra_try_show_ad", true);
                    intent.putExtra("extra_from_track", (String) getSecondArg());
                    // The launcher is registered without a lifecycle owner, so it must be
                    // unregistered by hand; setCancellable does this when the subscriber disposes.
                    // The activity result itself is ignored.
                    ActivityResultLauncher<Intent> launcher = ((AppCompatActivity) getFirstArg()).getActivityResultRegistry()
                            .register("JTLaunchAd", new ActivityResultContracts.StartActivityForResult(),
                                    result -> {
                                        emitter.onNext(Boolean.TRUE);
                                        emitter.onComplete();
                                    });
                    emitter.setCancellable(launcher::unregister);
                    launcher.launch(intent);
                }
            });
        }
        return Observable.just(Boolean.FALSE);
    }

    @Override
    public boolean onCreateSplash(Bundle savedInstanceState) {
        // The system splash API or the splash theme is applied only when ads are enabled, and
        // always before the base-class call.
        if (VipGate.isAdEnabled()) {
            if (SdkVersion.hasSystemSplash()) {
                // 初始化 Splash API
                SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
                splashScreen.setOnExitAnimationListener(SplashScreenViewProvider::remove);
            } else if (SdkVersion.hasSplashTheme()) {
                setTheme(StyleIds.splash_theme);
            }
        }
        super.onCreateSplash(savedInstanceState);
        // An instance brought to the front of an existing task does not run the splash again. A
        // pending notification push still navigates on; anything else just closes, and false is
        // returned only on this path.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            log("activity brought to front, finish it");
            if (JusHelper.getInstance().handleNotificationPushIntentIfNeed(this, getIntent())) {
                navigateToMain();
            } else {
                finish();
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Init states -1 and -2 stop here with a dialog that exits the process, and no ad chain
        // starts.
        int initState = MtcDelegate.getInitState();
        if (initState == -1) {
            showErrorDialog(getString(StringIds.init_state_error));
            return;
        } else if (initState == -2) {
            showErrorDialog(getString(StringIds.init_state_abnormal));
            return;
        }

        tryShowAd = getIntent().getBooleanExtra("extra_try_show_ad", false);
        fromTrack = getIntent().getStringExtra("extra_from_track");
        if (!"background".equals(fromTrack) && !"login".equals(fromTrack)) {
            fromTrack = "launch";
        }

        if (!OsVersionUtils.isLegacyDevice()) {
            binding.animation.setAnimation(RawIds.splash_animation);
            ViewExtKt.setPressedAlpha(binding.label, 0.5f);
            WindowInsetsHelper.applyPadding(binding.loadingFrame, true, true,
                    true, false, false);
            WindowInsetsHelper.applyMargin(binding.contentFrame, true, false);
        }

        // Most steps ignore their input and only trigger the next one. The two skip checks and any
        // ad failure arrive as errors in handleLaunchError. lastElement waits until the countdown
        // or the video wait has finished. trackTimeout sits before onErrorResumeNext, so it sees
        // only normal endings. doOnDispose records a skip when the DESTROY binding cuts the chain
        // early, as after a skip click.
        Observable
                .just(PrivacyDialogHelper.isAgreed())
                .doOnNext(this::handlePushIntent)
                .map(SplashActivity::isAdAllowed)
                .map(SplashActivity::skipIfNotAllowed)
                .map(this::canShowAdNow)
                .map(SplashActivity::requireAdShown)
                .flatMap(this::prepareAd)
                .flatMap(SplashActivity::delayIfNeeded)
                .flatMap(this::waitForResume)
                .doOnNext(this::waitForLayout)
                .flatMap(SplashActivity::delayAfterLayout)
                .flatMap(this::showAd)
                .doOnNext(this::addSplashView)
                .doOnNext(view -> JTApp.onLaunchAdShown())
                .map(SplashActivity::isVideoView)
                .flatMap(this::showAdOrTimeout)
                .lastElement().toObservable()
                .flatMap(this::waitIfInactive)
                .doOnNext(this::trackTimeout)
                .onErrorResumeNext(this::handleLaunchError)
                .doOnNext(this::navigateNext)
                .doOnDispose(this::trackSkip)
                .doFinally(SplashActivity::markSplashDone)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe();
        ViewClickObservables.INSTANCE.clicks(binding.label)
                .doOnNext(this::onSkipClicked)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe();
    }

    @Override
    public String getTrackFrom() {
        return "splash";
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so navigateToMain and openMainActivity read the newest extras.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // Releases every step that is waiting on SplashEvent: waitForResume, waitIfInactive and
        // LaunchAdRetry.
        EventBus.INSTANCE.post(new SplashEvent());
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_splash;
    }

    @Override
    public void onDestroy() {
        // doOnSubscribe fires on subscription even when the filter drops the value. The animation
        // is therefore cancelled whether or not ads are enabled, while the six destroy calls run
        // only when ads are enabled.
        Observable
                .just(VipGate.isAdEnabled())
                .filter(enabled -> enabled)
                .flatMap(this::destroyAds)
                .doOnSubscribe(this::cancelAnimation)
                .subscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Because super is never called, back does nothing once privacy has been agreed. Before
        // agreement it goes to handleBackPressed.
        if (!PrivacyDialogHelper.isAgreed()) {
            handleBackPressed();
        }
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "SplashActivity";
    }

    private static Boolean isAdAllowed(Boolean agreed) {
        return agreed && !AppSettings.isVip(true);
    }

    private static Boolean skipIfNotAllowed(Boolean allowed) {
        if (!allowed) {
            throw Exceptions.propagate(new ErrorCodeException("skip request ad"));
        }
        return Boolean.TRUE;
    }

    /**
     * The input is ignored. The result needs ads enabled and either ad-only mode or at least one
     * stored ad unit.
     */
    private Boolean canShowAdNow(Boolean noConsentRequired) {
        return VipGate.isAdEnabled() && (tryShowAd || !AdUnitStore.getUnits().isEmpty());
    }

    private static Boolean requireAdShown(Boolean canShow) {
        if (!canShow) {
            throw Exceptions.propagate(new ErrorCodeException("skip ad"));
        }
        return Boolean.TRUE;
    }

    /**
     * In ad-only mode with any source enabled, nothing is loaded: the chain continues on the
     * second emission of an 800 ms countdown. Otherwise consent may be requested when no ad units
     * are stored, and then the native launch ad is loaded.
     */
    private Observable<Boolean> prepareAd(Boolean ignored) {
        if (tryShowAd && (PrimaryLaunchAd.enabledState("").getValue()
                || SecondaryLaunchAd.enabledState("").getValue()
                || ThirdLaunchAd.enabledState("").getValue()
                || FourthLaunchAd.enabledState("").getValue()
                || FifthLaunchAd.enabledState("").getValue()
                || FallbackLaunchAd.enabledState("").getValue())) {
            return NetworkTransformers.countdown(800L, 800L)
                    .skip(1L)
                    .map(time -> true)
                    .observeOn(account.Schedulers.mainThread());
        }
        return Observable.just(AdUnitStore.getUnits().isEmpty())
                .flatMap(this::showStartupDialog)
                .flatMap(this::loadLaunchAd);
    }

    /**
     * isSkip carries whether the ad-unit store is empty. Consent is requested only in that case,
     * and only if it is not already done.
     */
    private Observable<Boolean> showStartupDialog(Boolean isSkip) {
        if (isSkip && !ConsentManager.Companion.isConsentDone()) {
            return ConsentManager.Companion.requestConsent(this);
        } else {
            return Observable.just(true);
        }
    }

    private Observable<Boolean> loadLaunchAd(Boolean ignored) {
        // The load timeout comes from config and defaults to 5000 ms. A TimeoutException is
        // tracked as timeout and any other error as fail; in both cases the error still reaches
        // handleLaunchError.
        return AdManager.Companion.loadNativeLaunch(fromTrack, ConfigManager.getLong("launchAdLoadTimeout", 5000L))
                .doOnSubscribe(this::trackLoadSuccess)
                .doOnNext(this::trackShowAd)
                .doOnError(this::trackLoadError);
    }

    /**
     * Adds a 500 ms pause on the main thread, but only where the splash theme exists.
     */
    private static Observable<Boolean> delayIfNeeded(Boolean ignored) {
        if (!SdkVersion.hasSplashTheme()) {
            return Observable.just(true);
        }
        return Observable.timer(500L, TimeUnit.MILLISECONDS, account.Schedulers.mainThread())
                .map(time -> true);
    }

    private Observable<Boolean> waitForResume(Boolean ignored) {
        return isActive ? Observable.just(true)
                : EventBus.INSTANCE.toObservable(SplashEvent.class).take(1L).map(event -> true);
    }

    private void waitForLayout(Boolean ignored) {
        // doOnLayout runs the callback once the view has been laid out, so startAnimations reads
        // real tops and heights. A zero height would make its scale ratio infinite.
        ViewKt.doOnLayout(binding.animation, this::onLayoutReady);
    }

    private Unit onLayoutReady(View ignored) {
        startAnimations();
        return null;
    }

    /**
     * skip(1) drops the first emission of the 500 ms countdown, so the chain continues on the next
     * one.
     */
    private static Observable<Boolean> delayAfterLayout(Boolean ignored) {
        return NetworkTransformers.countdown(500L, 500L)
                .skip(1L)
                .observeOn(account.Schedulers.mainThread())
                .map(time -> true);
    }

    // 依次尝试各广告来源，前一个失败时使用下一个
    private Observable<View> showAd(Boolean ignored) {
        // If every source fails, the fallback source's error flows to handleLaunchError, and
        // navigation still happens.
        return PrimaryLaunchAd.show(this, fromTrack, false)
                .onErrorResumeNext(e -> SecondaryLaunchAd.show(this, fromTrack, false))
                .onErrorResumeNext(e -> ThirdLaunchAd.show(this, fromTrack, false))
                .onErrorResumeNext(e -> FourthLaunchAd.show(this, fromTrack, false))
                .onErrorResumeNext(e -> FifthLaunchAd.show(this, fromTrack, false))
                .onErrorResumeNext(e -> FallbackLaunchAd.show(this, fromTrack, false));
    }

    private void addSplashView(View view) {
        binding.loadingFrame.addView(view);
    }

    private static Boolean isVideoView(View view) {
        // A view tagged VIDEO gets the video-end wait instead of the timed countdown.
        return "VIDEO".equals(view.getTag());
    }

    private void showSkipButton(Disposable disposable) {
        binding.label.setVisibility(View.VISIBLE);
    }

    /**
     * time is treated as milliseconds and truncated. For example, 3999 shows skip 3, while
     * anything under 1000 gives 0 and leaves the label unchanged.
     */
    private void updateCountdownText(Long time) {
        int count = (int) (time / 1000);
        if (count > 0) {
            binding.label.setText(String.format("%1$s %2$s", getString(StringIds.skip), count));
            binding.label.setVisibility(View.VISIBLE);
        }
    }

    private void trackLoadSuccess(Disposable disposable) {
        LaunchAdTracker.trackLoad(fromTrack);
    }

    private void trackShowAd(Boolean isSkip) {
        LaunchAdTracker.trackLoaded(fromTrack);
    }

    /**
     * A video ad ends on the first VideoAdEndEvent, and the skip label appears as soon as that
     * wait starts.
     */
    private Observable<Long> showAdOrTimeout(Boolean isVideo) {
        if (isVideo) {
            return EventBus.INSTANCE.toObservable(VideoAdEndEvent.class)
                    .map(event -> 1L)
                    .take(1L)
                    .doOnSubscribe(this::showSkipButton);
        }
        long timeout = ConfigManager.getLong("launchAdShowTimeout", 4000L);
        // A timeout of 4000 ms gives 4, and 4500 ms also gives 4. Observable.just below holds this
        // same object, so each resubscription re-reads it: after two decrements, a retry restarts
        // the countdown from 2.
        AtomicInteger counter = new AtomicInteger((int) (timeout / 1000L));
        // 倒计时被中断后，按剩余秒数重新开始
        return Observable.just(counter)
                .map(AtomicInteger::get)
                .flatMap(SplashActivity::countdownDelay)
                .map(this::checkActive)
                .observeOn(account.Schedulers.mainThread())
                .doOnNext(this::updateCountdownText)
                .skip(1L)
                .doOnNext(new CountdownConsumer(this, counter))
                .retryWhen((io.reactivex.rxjava3.functions.Function) new LaunchAdRetry(this, counter));
    }

    private static Observable<Long> countdownDelay(Integer seconds) {
        // seconds * 1000 is computed as an int before it is widened to long.
        return NetworkTransformers.countdown(1000L, seconds * 1000);
    }

    /**
     * Throwing here ends the countdown while the splash is paused. retryWhen with LaunchAdRetry
     * then resubscribes it.
     */
    private Long checkActive(Long time) {
        if (!isActive) {
            throw Exceptions.propagate(new ErrorCodeException("Splash is not active, pause"));
        }
        return time;
    }

    private ObservableSource<?> waitIfInactive(Long ignored) {
        // Once the countdown is over, a paused splash waits for the next resume before navigating.
        return isActive ? Observable.just(true) : EventBus.INSTANCE.toObservable(SplashEvent.class).take(1L);
    }

    private void onSkipClicked(View view) {
        navigateToMain();
    }

    private void trackSkip() {
        LaunchAdTracker.trackResult("skip", fromTrack);
    }

    private void trackTimeout(Object ignored) {
        LaunchAdTracker.trackResult("timeout", fromTrack);
    }

    private ObservableSource handleLaunchError(Throwable throwable) {
        // Code -131 finishes the screen without emitting, so navigateNext does not run. Any other
        // error becomes -1, and navigation proceeds.
        if (throwable instanceof ErrorCodeException && ((ErrorCodeException) throwable).getCode() == -131) {
            return Observable.empty().doOnComplete(this::finish);
        }
        return Observable.just(-1L);
    }

    private void navigateNext(Object ignored) {
        navigateToMain();
    }

    private static void markSplashDone() {
        splashDone = true;
    }

    private void trackLoadError(Throwable throwable) {
        if (throwable instanceof TimeoutException) {
            LaunchAdTracker.trackLoadFailed("timeout", fromTrack);
        } else {
            LaunchAdTracker.trackLoadFailed("fail", fromTrack);
        }
    }

    private void handlePushIntent(Boolean ignored) {
        // This runs before the ad checks, so a notification push is checked whatever the ad
        // outcome is.
        JusHelper.getInstance().handleNotificationPushIntentIfNeed(this, getIntent());
    }

    private Observable<?> destroyAds(Boolean ignored) {
        return Observable.mergeArray(
                PrimaryLaunchAd.destroy(fromTrack),
                SecondaryLaunchAd.destroy(fromTrack),
                ThirdLaunchAd.destroy(fromTrack),
                FourthLaunchAd.destroy(fromTrack),
                FifthLaunchAd.destroy(fromTrack),
                FallbackLaunchAd.destroy(fromTrack));
    }

    private void cancelAnimation(Disposable disposable) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Stops the Lottie animation at its first frame, then moves its centre onto the label's
     * centre, shrinks it to 100 dp and fades in the loading frame and label, all over 500 ms.
     * Example: contentFrame top 1600 plus label top 40 and half of height 60 gives 1670; animation
     * top 600 plus half of height 400 gives 800, so translationY is 870. At 3 px per dp, the scale
     * is 300 / 400 = 0.75.
     */
    public final void startAnimations() {
        binding.animation.cancelAnimation();
        binding.animation.setFrame(0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(binding.loadingFrame, "alpha", 0.0f, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(binding.label, "alpha", 0.0f, 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(binding.animation, "translationY", 0f,
                binding.contentFrame.getTop() + binding.label.getTop() + binding.label.getHeight() / 2f
                        - binding.animation.getTop() - binding.animation.getHeight() / 2f);
        float animateViewSize = DensityUtils.dp2px(SplashActivity.this, 100f);
        float animateViewScaleRatio = animateViewSize * 1f / binding.animation.getHeight();
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(binding.animation, "scaleX", 1.0f, animateViewScaleRatio);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(binding.animation, "scaleY", 1.0f, animateViewScaleRatio);
        animatorSet = new AnimatorSet();
        animatorSet.play(animator1)
                .with(animator2)
                .with(animator3)
                .with(animator4)
                .with(animator5);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * The isFinishing guard blocks a second navigation when both the skip click and the chain
     * reach here. arg_nav_class is followed only for screens in NAV_CLASSES. In ad-only mode
     * nothing is started, so finishing returns to the requestLaunchAd caller. The finally block
     * finishes this screen on every path, even if a start throws.
     */
    public final void navigateToMain() {
        if (isFinishing()) {
            return;
        }
        try {
            if (NAV_CLASSES.contains(getIntent().getSerializableExtra("arg_nav_class"))) {
                NavigationUtils.navigate(this,
                        (Class<?>) getIntent().getSerializableExtra("arg_nav_class"),
                        getIntent().getBundleExtra("arg_nav_data"));
            } else if (getIntent().hasExtra("extra_class")
                    && getIntent().getSerializableExtra("extra_class") == MainSupportActivity.class) {
                Intent intent = MainSupportActivity.createIntentForTab(SplashActivity.this, MainSupportActivity.SHARE_TAB);
                intent.putExtra("extra_share_type", getIntent().getIntExtra("extra_share_type", -1));
                intent.putExtra("extra_share_content", getIntent().getStringExtra("extra_share_content"));
                startActivity(intent);
            } else if (tryShowAd) {
                // Do nothing
            } else {
                openMainActivity();
            }
        } finally {
            finishWithoutAnimation();
        }
    }

    public final void openMainActivity() {
        // Falls back to the default tab when extra_tab is absent. extra_from_uri may be null.
        startActivity(MainSupportActivity.createIntentWithUri(
                SplashActivity.this,
                getIntent().getIntExtra("extra_tab", MainSupportActivity.DEFAULT_TAB),
                getIntent().getParcelableExtra("extra_from_uri")));
    }

    public final void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The process exits as soon as the dialog stream ends, however it ends.
     */
    public final void showErrorDialog(String content) {
        new ConfirmDialog.Builder(this)
                .setMessage(content)
                .setConfirmText(getString(StringIds.ok))
                .build()
                .observe()
                .doFinally(() -> System.exit(0))
                .subscribe();
    }

    /**
     * Marker event posted on every onResume. It carries no data.
     */
    public static class SplashEvent {

        public SplashEvent() {
        }
    }
}
