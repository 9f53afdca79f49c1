/*
 * Drives the launch screen shown before sign-in. It shows a looping animation pager (except in
 * kids mode), a terms checkbox and several buttons. The login, sign-up and continue buttons feed
 * throttled click streams that record analytics, check parental control and terms agreement, and
 * then open a login or sign-up screen. Those screens report back through onActivityResult with
 * request codes 4 and 5, which may lead on to a purchase screen. Purchase screens report back
 * through three registered launchers whose callbacks mostly end in goToMainPage. A forced-update
 * dialog is shown from onPostCreate or from a VersionChecker status callback.
 */
package com.zenrimex.cyvabex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.JTSystemInfoHelper;
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment;
import com.zenrimex.cyvabex.login.launchanimation.LaunchAnimationViewPagerAdapter;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.purchase.VipType;
import com.zenrimex.cyvabex.settings.VersionActivity;
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity;
import com.zenrimex.cyvabex.ui.settings.AboutNavActivity;
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator;

import risk.RiskControl;

import account.ViewClickObservables;

import app.vip.PurchaseSupportFragment;
import app.vip.VipGate;
import app.vip.ResultCode;

import app.VersionChecker;

import app.discount.DiscountReminder;

import app.lifecycle.LifecycleEvent;

import app.dialog2.ConfirmDialog;

import res.AnimIds;
import app.res.ViewIds;
import app.res.StringIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.system.MtcDelegate;

import io.reactivex.rxjava3.disposables.Disposable;

import analytics.LoginAnalytics;
import app.analytics.events.PayTracker;

import app.consent.PrivacyDialogHelper;

import app.util2.ViewExtKt;
import app.util2.StoreChannel;
import app.util2.IntentUtils2;

public class LaunchActivity
        extends BaseActivity
        implements VersionChecker.VersionListener {

    public TextView loginButton;
    public TextView termsTextView;
    public TextView signUpButton;
    public TextView versionTextView;
    public ViewPager2 viewPager;
    public LaunchAnimationViewPagerAdapter animationAdapter;
    public CircleLoopViewPage2Indicator indicator;

    public ActivityResultLauncher signUpLauncher;
    public ActivityResultLauncher familySignUpLauncher;
    public ActivityResultLauncher loginLauncher;

    @Override
    public String getLogTag() {
        return "LaunchActivity";
    }

    /**
     * The layout varies by ProHelper, so some views may be absent; onThemeReady and initViews
     * null-check only termsTextView and versionTextView.
     */
    @Override
    public int getLayoutId() {
        return ProHelper.getInstance().getLaunchLayoutId();
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public String getTrackFrom() {
        return "launch";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        // The views are looked up first because updateTextViewLayout and initViews both read these
        // fields.
        loginButton = findViewById(ViewIds.btn_launch_login);
        termsTextView = findViewById(ViewIds.btn_launch_continue_with_account);
        signUpButton = findViewById(ViewIds.btn_launch_sign_up);
        versionTextView = findViewById(ViewIds.btn_launch_version);

        // Paired with removeListener in onDestroy so the checker holds no reference after the
        // activity is destroyed.
        VersionChecker.addListener(this);
        updateTextViewLayout();
        initViews(savedInstanceState);

        // The results are routed this way: openFamilySignUp's result goes to handleSignUpResult,
        // openLoginFlow's goes to handleLoginResult, and openSignUpFlow's goes to
        // handleFamilyResult. The Activity Result API requires launchers to be registered before
        // the activity reaches STARTED.
        familySignUpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            handleSignUpResult(result);
        });
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            handleLoginResult(result);
        });
        signUpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            handleFamilyResult(result);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, which leaves the user on the launch screen.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request code 4 is the sign-up screen, as started by launchSignUpPage and
            // startSignUpFlow. Outside family mode, the paywall is shown when either RiskControl
            // or VipGate allows it and the user is not VIP. For example, isNumberAllowed false,
            // shouldShowPromo true and isVip false lead to openSignUpFlow; with isVip true the
            // user goes straight to the main page.
            case 4:
                JTSystemInfoHelper.INSTANCE.checkSystemInfo("signup");
                mTrackFromPath = data.getStringExtra("arg_from_path");
                if (StoreChannel.isFamilyMode()) {
                    goToMainPage(true);
                } else {
                    boolean showPaywall = RiskControl.isNumberAllowed() || VipGate.shouldShowPromo();
                    if (!showPaywall || VipGate.isVip()) {
                        goToMainPage(true);
                    } else {
                        openSignUpFlow();
                    }
                }
                break;
            // Request code 5 is the login screen opened by openLoginPage. A non-VIP user who
            // passes the same paywall test gets openLoginFlow; every other case goes to the main
            // page as a login.
            case 5:
                mTrackFromPath = data.getStringExtra("arg_from_path");
                if (RiskControl.isNumberAllowed() || VipGate.shouldShowPromo()) {
                    if (!VipGate.isVip()) {
                        openLoginFlow();
                    } else {
                        goToMainPage(false);
                    }
                } else {
                    goToMainPage(false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to moveToBackSafely instead of the default behavior, which would finish
        // the activity.
        moveToBackSafely();
    }

    @Override
    public void onDestroy() {
        VersionChecker.removeListener(this);
        if (viewPager != null) {
            // Detaching the adapter makes the pager drop its pages before the activity goes away.
            viewPager.setAdapter(null);
        }
        familySignUpLauncher.unregister();
        loginLauncher.unregister();
        signUpLauncher.unregister();
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The forced-update check runs once the activity is created; onStatusChanged shows the
        // same dialog for updates detected later.
        if (VersionChecker.hasForcedUpdate(this)) {
            showParentalDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (animationAdapter != null) {
            // The current position is saved under the key that initViews reads back, where the
            // default is 1.
            outState.putInt("extra_animation_item", animationAdapter.getCurrentPosition());
        }
    }

    public final void initViews(Bundle savedInstanceState) {
        // Kids mode skips the animation pager entirely, so viewPager, indicator and
        // animationAdapter stay null there.
        if (!StoreChannel.isKidsMode()) {
            viewPager = findViewById(ViewIds.launch_animation_viewpager);
            indicator = findViewById(ViewIds.indicator_launch_animation);

            animationAdapter = new LaunchAnimationViewPagerAdapter(
                    ProHelper.getInstance().getLaunchAnimationList(this),
                    this::scrollToNextPage);

            viewPager.setAdapter(animationAdapter);
            // Up to six pages are kept alive on each side, and the pager starts at item 1 without
            // animation. The indicator is bound with the same start offset of 1 so that its dot
            // matches the page.
            viewPager.setOffscreenPageLimit(6);
            viewPager.setCurrentItem(1, false);
            // A ViewPager2's first child is its internal RecyclerView, so this turns off the
            // overscroll glow at the ends.
            viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
            animationAdapter.attachViewPager(viewPager);

            indicator.bindViewPager(viewPager, 1);

            if (savedInstanceState != null) {
                animationAdapter.setCurrentPosition(savedInstanceState.getInt("extra_animation_item", 1));
            }
        }

        CheckBox checkBox = findViewById(ViewIds.cb_terms);
        TextView termsView = findViewById(ViewIds.tv_terms_desc);
        PrivacyDialogHelper.setupTermsView(this, termsView);

        // On a custom channel the box is shown unchecked and must be ticked. Elsewhere it is
        // hidden and pre-checked, so checkAgreementBeforeAction always passes its first test.
        checkBox.setChecked(!StoreChannel.isCustomChannel());
        checkBox.setVisibility(StoreChannel.isCustomChannel() ? View.VISIBLE : View.GONE);

        if (StoreChannel.isCustomChannel() && !PrivacyDialogHelper.isPrivacyAgreed()) {
            PrivacyDialogHelper.showPrivacyDialog(this);
        }

        // Clicks on loginButton run checkParentalControlForSignUp, which ends in the sign-up
        // screen. onErrorResumeWith completes the stream quietly on error, after which this button
        // emits nothing more. bindUntilEvent disposes the subscription at DESTROY.
        ViewClickObservables.factory.throttledClicks(loginButton)
                .doOnNext(view -> trackTermsClick(view))
                .doOnNext(view -> onFamilySignUpClicked(view))
                .onErrorResumeWith(Observable.empty()).compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();

        // Clicks on signUpButton run checkParentalControlForLogin, which ends in the login screen
        // with request code 5.
        ViewClickObservables.factory.throttledClicks(signUpButton)
                .doOnNext(view -> trackSignUpClick(view))
                .doOnNext(view -> onLoginClicked(view))
                .onErrorResumeWith(Observable.empty()).compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();

        if (termsTextView != null) {
            // The continue button's label is built by inserting the continue_with_name string into
            // the continue_with_format template. Its clicks run performLoginFlow.
            termsTextView.setText(getString(StringIds.continue_with_format, getString(StringIds.continue_with_name)));
            ViewClickObservables.factory.throttledClicks(termsTextView)
                    .doOnNext(view -> trackLoginClick(view))
                    .doOnNext(view -> onSignUpWithAccountClicked(view))
                    .onErrorResumeWith(Observable.empty())
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
        }

        if (versionTextView != null) {
            versionTextView.setText(VersionActivity.VersionPreferenceFragment.getVersionName(this));
            ViewClickObservables.factory.throttledClicks(versionTextView)
                    .doOnNext(view -> openAboutPage(view))
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
        }
    }

    public final void updateTextViewLayout() {
        // With the continue button present, it gets the filled style, loginButton is stroked and
        // signUpButton gets a ripple. With only two buttons, loginButton is filled and
        // signUpButton is stroked.
        if (termsTextView != null) {
            ViewExtKt.setStrokedBackground(loginButton, 3.0F);
            ViewExtKt.setDefaultPositiveFillButtonBackground(termsTextView);
            ViewExtKt.setRippleCircleBackground(signUpButton);
        } else {
            ViewExtKt.setDefaultPositiveFillButtonBackground(loginButton);
            ViewExtKt.setStrokedBackground(signUpButton, 3.0F);
        }
    }

    /**
     * Called by the adapter's callback to smooth-scroll one page forward.
     */
    private void scrollToNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public final void showParentalDialog() {
        // The dialog cannot be dismissed by back or an outside touch. Only a confirming emission
        // passes the filter and opens the app store. doFinally finishes the activity whenever the
        // dialog's stream ends, whichever button was chosen.
        new ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.force_update_message, MtcDelegate.getAppName(this)))
                .setConfirmText(getString(StringIds.force_update_confirm))
                .setCancelText(getString(StringIds.force_update_cancel))
                .setCancelable(false)
                .build()
                .observe()
                .filter(checked -> checked)
                .doOnNext(checked -> showPrivacyPolicy(checked))
                .doFinally(this::finish)
                .subscribe();
    }

    private void openAboutPage(View view) {
        launchActivity(this, AboutNavActivity.class);
    }

    public final void checkParentalControlForSignUp() {
        // The value emitted by requestParentalControl is ignored: any emission moves on to the
        // terms check. Only a true result then requests the launch ad. Each emission from that ad
        // request starts the sign-up screen with request code 4.
        ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.Unknown)
                .map(checked -> checkAgreementForLogin(checked))
                .filter(confirmed -> confirmed)
                .flatMap(checked -> openSplashForSignUp(checked))
                .doOnNext(show -> startSignUpFlow(show))
                .subscribe();
    }

    public final void checkParentalControlForLogin() {
        // As with the sign-up path, any parental-control emission leads to the terms check, and
        // only a true result opens the login screen.
        ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.Unknown)
                .map(checked -> checkAgreementForSignUp(checked))
                .filter(enable -> enable)
                .doOnNext(show -> openLoginPage(show))
                .subscribe();
    }

    private void showPrivacyPolicy(Boolean checked) {
        IntentUtils2.openAppStore(this);
    }

    private void trackTermsClick(View view) {
        LoginAnalytics.trackClick();
    }

    private void onFamilySignUpClicked(View view) {
        checkParentalControlForSignUp();
    }

    private void trackSignUpClick(View view) {
        LoginAnalytics.trackSignUp();
    }

    private void onLoginClicked(View view) {
        checkParentalControlForLogin();
    }

    private void trackLoginClick(View view) {
        LoginAnalytics.trackClick();
    }

    private void onSignUpWithAccountClicked(View view) {
        performLoginFlow();
    }

    public final boolean checkAgreementBeforeAction() {
        CheckBox checkBox = findViewById(ViewIds.cb_terms);
        // When the box is unticked, agreeing in the confirm dialog only ticks it; the pending
        // action is not resumed, so the user has to tap again.
        if (!checkBox.isChecked()) {
            PrivacyDialogHelper.showAgreeConfirm(this, () -> {
                checkBox.setChecked(true);
                return null;
            });
            return false;
        }

        // Agreement is recorded once, the first time a check passes while it is not yet stored.
        if (!PrivacyDialogHelper.isPrivacyAgreed()) {
            PrivacyDialogHelper.onPrivacyAgreed(getApplicationContext());
        }
        return true;
    }

    public final void openSignUpFlow() {
        Bundle args = new Bundle();
        args.putString("arg_from", "signup");
        args.putBoolean("arg_cancelable", false);
        // Skip is offered only when RiskControl.isNumberAllowed is false, and auto-exit after
        // purchase only when it is true, so exactly one of the two applies.
        args.putBoolean("arg_show_skip", !RiskControl.isNumberAllowed());
        args.putBoolean("arg_signup", true);
        args.putBoolean("arg_auto_exit_after_purchased", RiskControl.isNumberAllowed());
        args.putBoolean("arg_auto_exit_after_get_member_ship", RiskControl.isNumberAllowed());
        args.putBoolean("arg_create_family_after_purchased_family", true);
        args.putBoolean("arg_horizontal_animation", true);
        args.putBoolean("arg_exit_when_logout", true);
        if (StoreChannel.isKidsMode()) {
            LoginAnalytics.trackSignUpFlow();
        }
        JTProfileManager.getInstance().markVipGuideShown();
        // Sign-up raises the guide count from 0 to 1 but never past it. openLoginFlow, by
        // contrast, increments the count on every call.
        if (JTProfileManager.getInstance().getVipGuideShowCount() == 0) {
            JTProfileManager.getInstance().incrementVipGuideShowCount();
        }
        PurchaseSupportFragment.Companion.launch(this, args, signUpLauncher);
    }

    public final void openFamilySignUp() {
        Bundle args = new Bundle();
        args.putString("arg_from", PayTracker.joinParts("family", "signup"));
        // The purchase screen is restricted to the Family type, and only that type is shown.
        args.putString("arg_type", VipType.Family.getValue());
        args.putBoolean("arg_show_selected_type_only", true);
        args.putBoolean("arg_signup", true);
        args.putBoolean("arg_horizontal_animation", true);
        PurchaseSupportFragment.Companion.launch(this, args, familySignUpLauncher);
    }

    public final void performLoginFlow() {
        // checkAgreementBeforeAction runs immediately while the chain is built, before
        // subscription. resetSession therefore clears analytics after the agreement check but
        // before reportFailure logs a refusal.
        Observable.just(checkAgreementBeforeAction())
                .doOnNext(agreed -> reportFailure(agreed))
                .filter(accepted -> accepted)
                .flatMap(checked -> checkMembershipStatus(checked))
                .doOnNext(hasPending -> reportResult(hasPending))
                .filter(passed -> passed)
                .doOnNext(start -> launchSignUpPage(start))
                .doOnSubscribe(ignore -> resetSession(ignore)).subscribe();
    }

    private ObservableSource<Boolean> checkMembershipStatus(Boolean checked) {
        // With a pending membership, true flows on, is reported as "ok" and opens the sign-up
        // screen. Otherwise the empty source opens the family purchase screen as flatMap
        // subscribes to it, and nothing further happens downstream.
        if (VipGate.hasPending()) {
            return Observable.just(true);
        }
        return Observable.<Boolean>empty()
                .doOnSubscribe(disposable -> onFamilySignUpStarted(disposable));
    }

    public final void openLoginFlow() {
        Bundle args = new Bundle();
        args.putString("arg_from", "login");
        args.putBoolean("arg_cancelable", false);
        args.putBoolean("arg_show_skip", !RiskControl.isNumberAllowed());
        args.putBoolean("arg_login", true);
        args.putBoolean("arg_auto_exit_after_get_member_ship", true);
        args.putBoolean("arg_create_family_after_purchased_family", true);
        args.putBoolean("arg_horizontal_animation", true);
        args.putBoolean("arg_exit_when_logout", true);
        JTProfileManager.getInstance().markVipGuideShown();
        JTProfileManager.getInstance().incrementVipGuideShowCount();
        PurchaseSupportFragment.Companion.launch(this, args, loginLauncher);
    }

    private void handleSignUpResult(ActivityResult result) {
        // A successful purchase here opens the sign-up screen with back navigation allowed and a
        // custom transition; a failure is only logged.
        boolean success = result.getResultCode() == RESULT_OK;

        LoginAnalytics.trackResult(success ? "ok" : "fail");
        if (success) {
            JTSignUpSupportActivity.Companion.startWithCanGoBack(this, 4, false);
            overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
        }
    }

    private void handleLoginResult(ActivityResult result) {
        goToMainPage(false);
    }

    private void handleFamilyResult(ActivityResult result) {
        // This callback goes to the main page as a sign-up whatever the result code is; the
        // discount and location steps run first.
        if (DiscountReminder.isEligibleForDiscount()) {
            DiscountReminder.scheduleDiscountMessages(this);
        }
        if (StoreChannel.isKidsMode()) {
            LoginAnalytics.trackResultCode(new ResultCode(result.getResultCode()).describe());
            JTLiveLocationSupportFragment.Companion.checkShareLocationAllowed(this).onErrorResumeWith(Observable.empty()).subscribe();
        }
        goToMainPage(true);
    }

    public void goToMainPage(boolean isSignUp) {
        String from = isSignUp ? "signup" : "login";
        Intent intent = MainSupportActivity.createIntentWithUriAndFrom(this,
                MainSupportActivity.TAB_CALLS, null, from);
        startActivity(intent);
        // Finishing the activity removes the launch screen from the back stack, so back from the
        // main page does not return here.
        finish();
    }

    private void launchSignUpPage(Boolean ignore) {
        JTSignUpSupportActivity.Companion.startWithCanGoBack(this, 4, false);
    }

    private void openLoginPage(Boolean ignore) {
        BaseActivity.launchClassForResult(this, JTLoginSupportActivity.class, 5);
    }

    /**
     * The returned source decides how many times startSignUpFlow runs: once per emission, and not
     * at all if it completes empty.
     */
    private ObservableSource<Boolean> openSplashForSignUp(Boolean ignore) {
        return SplashActivity.requestLaunchAd(this, true, "signup");
    }

    private Boolean checkAgreementForSignUp(Boolean checked) {
        return checkAgreementBeforeAction();
    }

    private Boolean checkAgreementForLogin(Boolean checked) {
        return checkAgreementBeforeAction();
    }

    private void startSignUpFlow(Boolean enabled) {
        JTSignUpSupportActivity.Companion.start(this, 4);
    }

    public static void reportFailure(Boolean x) {
        // Only a refusal is logged here; acceptance is logged later by reportResult, and only if
        // the flow reaches it.
        if (!x) {
            LoginAnalytics.trackResult("fail");
        }
    }

    public static void reportResult(Boolean x) {
        LoginAnalytics.trackResult(x ? "ok" : "fail");
    }

    public static void resetSession(Disposable disposable) {
        LoginAnalytics.reset();
    }

    private void onFamilySignUpStarted(Disposable disposable) {
        openFamilySignUp();
    }

    @Override
    public void onStatusChanged(int status) {
        // The status value 2 shows the same non-cancelable update dialog that onPostCreate shows.
        if (status == 2) {
            showParentalDialog();
        }
    }
}
