/*
 * Hosts a bridged web page in a full-screen activity and routes its JavaScript messages to native
 * features: add-friend, phone calls, confirm dialogs and moment reports. The static start helpers
 * all end in launch, which builds the Intent that onInit reads to pick the theme, system-bar style
 * and URL before loading the page. The page and web client callbacks share startTime, reported and
 * from so that each activity sends one load outcome to H5Tracker, plus a close event from
 * onDestroy if the user leaves mid-load. JS requests arrive through handle, and replies go back
 * through each request's CallBackFunction. Confirm dialogs listen on the account EventBus for
 * later close or loading requests carrying the same confirmId. The activity is on the greenrobot
 * EventBus from onInit until onDestroy, and uses it to push profile expiry dates to the page.
 */
package com.zenrimex.cyvabex.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;

import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.Emitter;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.friends.AddFriendFragment;
import com.cyvabex.ui.CallHelper;

import ads.NativeAdLoader;
import ads.NativeAdLoader2;
import ads.NativeAdLoader4;
import app.ads2.NativeAds;
import ads.SecondaryNativeAdLoader;

import ads.NativeAdLoader3;

import account.EventBus;
import account.GroupTriple;

import app.dialog2.ConfirmDialog;
import app.analytics.events.H5Tracker;
import app.dialog.ConfirmDialogFragment;
import app.errors.ErrorCodeException;
import app.friend.AddFriendLauncher;
import app.moment.MomentManager;
import util.PermissionHelper;
import app.res.BoolRes;
import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.ViewIds;
import app.vip.VipGate;
import app.window.ActivityWindowKt;

import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import recyclerview.insets.SystemBarsController;
import recyclerview.insets.WindowInsetsHelper;

import io.reactivex.rxjava3.exceptions.Exceptions;

public class BridgeWebViewActivity extends BaseWebViewActivity implements SuperJsWebView.JsToAppInfoCallback {
    public SuperJsWebView webView;
    public Toolbar toolbar;
    public ViewGroup contentContainer;
    /**
     * Zero until the first page start, and onDestroy uses zero to mean no page load began.
     */
    public long startTime;
    /**
     * Becomes true once onPageFinished2 has run, so at most one ok, timeout or close outcome is
     * tracked per activity.
     */
    public boolean reported;
    /**
     * Tracking source; onInit sets it to "h5" when the extra is missing or empty.
     */
    public String from;

    /**
     * Always stores url, cdnUrl, from and barState; json_data is added only when non-null, so
     * readers must allow it to be absent.
     */
    public static Intent createIntent(Context context, String url, String cdnUrl, String from, int barState, String jsonData) {
        Intent intent = new Intent(context, BridgeWebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_cdn_url", cdnUrl);
        intent.putExtra("extra_bar_state", barState);
        intent.putExtra("extra_from", from);

        if (jsonData != null) {
            intent.putExtra("json_data", jsonData);
        }

        return intent;
    }

    @Override
    public boolean needFullScreen() {
        return true;
    }

    /**
     * Every helper down this chain fills one default and passes the rest on: start and startBridge
     * call here, then cdnUrl null, from "h5", barState 0 and jsonData null, ending in launch.
     */
    public static void startWithUrl(Context context, String url) {
        startWithCdn(context, url, null);
    }

    public static void start(Context context, String url) {
        startWithUrl(context, url);
    }

    public static void startBridge(Context context, String url) {
        startWithUrl(context, url);
    }

    public static void startWithCdn(Context context, String url, String cdnUrl) {
        startWithFrom(context, url, cdnUrl, "h5");
    }

    public static void startWithFrom(Context context, String url, String cdnUrl, String from) {
        startWithBarState(context, url, cdnUrl, from, 0);
    }

    public static void startWithBarState(Context context, String url, String cdnUrl, String from, int barState) {
        launch(context, url, cdnUrl, from, barState, null);
    }

    @Override
    public String getTrackFrom() {
        return "bridgeWeb";
    }

    @Override
    public SuperJsWebView getSuperJsWebView() {
        return this.webView;
    }

    @Override
    public String getClassName() {
        return "BridgeWebViewActivity";
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        String url = Objects.requireNonNull(this.getIntent().getStringExtra("extra_url"));
        String cdnUrl = this.getIntent().getStringExtra("extra_cdn_url");
        // Bit 4 of the URL flags forces the light background and bars whatever the app theme is.
        int featureFlag = SuperJsWebView.getUrlFlags(url);
        boolean dark;
        if ((featureFlag & 4) == 4) {
            dark = false;
        } else {
            dark = !this.getResources().getBoolean(BoolRes.lightTheme);
        }

        int bgColor = ContextCompat.getColor(
                this,
                dark ? ResourceIdsSecondary.webBackgroundDark : ResourceIdsSecondary.webBackgroundLight
        );
        // Default 1 applies only when the extra is absent; the start helpers pass 0, which matches
        // none of the branches below, so only the bar icon colour is set.
        int barState = this.getIntent().getIntExtra("extra_bar_state", 1);
        SystemBarsController controller = ActivityWindowKt.getWindowController(this);
        controller.setLightBars(!dark);
        if (barState == 3) {
            controller.applyFullScreen();
        } else if (barState == 2) {
            controller.applyTransparent();
        } else if (barState == 1) {
            controller.applyDefault();
        }

        String fromIntent = this.getIntent().getStringExtra("extra_from");
        this.from = TextUtils.isEmpty(fromIntent) ? "h5" : fromIntent;
        // Touches on the toolbar are forwarded to the web view, so the page still gets input where
        // the toolbar overlaps it.
        this.toolbar.setOnTouchListener((v, event) -> this.dispatchTouch(v, event));
        this.webView.setBackgroundColor(bgColor);

        this.webView.setSuperJsWebChromeClient(new SuperJsWebView.SuperJsWebChromeClient() {
            // State for the page's full-screen custom view (such as video); customView is non-null
            // only while one is shown.
            public View customView;
            public WebChromeClient.CustomViewCallback customViewCallback;
            public int requestedOrientation;
            public int systemUiVisibility;

            @Override
            public void onHideCustomView2() {
                super.onHideCustomView2();
                // Nothing to restore if no custom view is showing, which also guards against a
                // repeated hide call.
                if (this.customView == null) {
                    return;
                }
                BridgeWebViewActivity.this.setRequestedOrientation(this.requestedOrientation);
                BridgeWebViewActivity.this.getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
                BridgeWebViewActivity.this.webView.setVisibility(View.VISIBLE);
                BridgeWebViewActivity.this.contentContainer.removeView(this.customView);
                this.customView = null;
                // The callback is told after the view is removed and the saved orientation and UI
                // flags are restored.
                this.customViewCallback.onCustomViewHidden();
                this.customViewCallback = null;
            }

            @Override
            public void onCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onCustomView(view, callback);
                // Saves the orientation and UI flags only for the first custom view, so a second
                // request cannot overwrite them with the landscape state set below.
                if (this.customView == null) {
                    this.requestedOrientation = BridgeWebViewActivity.this.getRequestedOrientation();
                    this.systemUiVisibility = BridgeWebViewActivity.this.getWindow().getDecorView().getWindowSystemUiVisibility();
                }

                BridgeWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ActivityWindowKt.hideNavigationBar(BridgeWebViewActivity.this);
                BridgeWebViewActivity.this.webView.setVisibility(View.GONE);
                // A second custom view while one is shown is refused at once through its own
                // callback; the first one stays.
                if (this.customView != null) {
                    callback.onCustomViewHidden();
                } else {
                    // Index 0 puts the custom view below the other children.
                    BridgeWebViewActivity.this.contentContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    this.customView = view;
                    this.customViewCallback = callback;
                }
            }
        });
        this.webView.setSuperJsWebViewClient(new SuperJsWebView.SuperJsWebViewClient() {
            @Override
            public void onPageStarted2(SuperJsWebView webView, String url, Bitmap favicon) {
                super.onPageStarted2(webView, url, favicon);
                // Restarted on each page start, so the elapsed time covers only the latest
                // navigation.
                BridgeWebViewActivity.this.startTime = SystemClock.elapsedRealtime();
                if (!BridgeWebViewActivity.this.reported) {
                    H5Tracker.load(url, BridgeWebViewActivity.this.from);
                }

            }

            @Override
            public void onPageFinished2(SuperJsWebView webView, String url, boolean timedOut) {
                super.onPageFinished2(webView, url, timedOut);
                if (!BridgeWebViewActivity.this.reported) {
                    if (!BridgeWebViewActivity.this.webView.isError()) {
                        if (timedOut) {
                            H5Tracker.loadFail(url, "timeout", BridgeWebViewActivity.this.computeElapsedSeconds(), BridgeWebViewActivity.this.from);
                        } else {
                            H5Tracker.loadOk(url, BridgeWebViewActivity.this.computeElapsedSeconds(), BridgeWebViewActivity.this.from);
                        }
                    }

                    BridgeWebViewActivity.this.reported = true;
                }
            }

            @Override
            public void onLoadError(SuperJsWebView view, int errorCode, String description, String url) {
                super.onLoadError(view, errorCode, description, url);
                // Does not set reported, so each error before the first finish is tracked
                // separately.
                if (!BridgeWebViewActivity.this.reported) {
                    H5Tracker.loadFail(url, description, BridgeWebViewActivity.this.computeElapsedSeconds(), BridgeWebViewActivity.this.from);
                }

            }
        });
        this.webView.setOnJsToAppInfoCallback(this);
        this.webView.load(url, cdnUrl);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public static void launch(Context context, String url, String cdnUrl, String from, int barState, String jsonData) {
        // The resolved URL may be handled outside this activity, for example by another intent;
        // then no activity starts, and the unresolved url still goes into the Intent otherwise.
        if (SuperJsWebView.handleUrlIntent(context, BaseWebViewActivity.resolveUrl(url), from)) {
            return;
        }

        Intent intent = createIntent(context, url, cdnUrl, from, barState, jsonData);
        context.startActivity(intent);
    }

    private boolean dispatchTouch(View v, MotionEvent event) {
        // Returns the web view's result, so the toolbar counts the touch as consumed only when the
        // page does.
        return this.webView.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // A close event is tracked only when a load started, no outcome was tracked yet and the
        // page is still loading, meaning the user left mid-load.
        if (this.startTime != 0L && !this.reported && this.webView.isLoading()) {
            H5Tracker.loadClose(this.webView.getUrl(), this.computeElapsedSeconds(), this.from);
        }

        // Pairs with the register in onInit; without it the destroyed activity would keep getting
        // profile events.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        // doOnSubscribe runs when the chain is subscribed, before the filter, so the JS callback
        // is cleared on every destroy; the merged ad sources run only when needsBindPhone is true.
        Observable.just(VipGate.needsBindPhone())
            .filter(v -> v)
            .flatMap(v -> this.loadFriendInfo(v))
            .doOnSubscribe(v -> this.clearJsCallback((io.reactivex.rxjava3.disposables.Disposable) v))
            .subscribe();

        super.onDestroy();
    }

    private ObservableSource loadFriendInfo(Boolean needBindPhone) {
        String from = this.from;
        // Merges six ad-loader sources keyed by the tracking source; the needBindPhone argument is
        // not used here.
        return Observable.mergeArray(
            NativeAdLoader2.fetchAdOrNull(from),
            NativeAdLoader4.fetchNativeAd(from),
            SecondaryNativeAdLoader.fetchAdOrNull(from),
            NativeAdLoader.loadNativeAdForTrack(from),
            NativeAds.checkAd(from),
            NativeAdLoader3.takeCachedAd(from)
        );
    }

    private void clearJsCallback(io.reactivex.rxjava3.disposables.Disposable d) {
        this.webView.setOnJsToAppInfoCallback(null);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onProfileChangedEvent(JTProfileManager.LocalChangeEvent event) {
        // Only profile updates trigger a push; other local changes are ignored.
        if (Emitter.isProfileUpdated(event)) {
            this.pushExpireDates();
        }

    }

    /**
     * Sends the five expiry values, each turned into a string, to the page as one "getExpireDate"
     * message through jtAppToJs. If building the JSON throws, nothing is sent.
     */
    public final void pushExpireDates() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", "getExpireDate");
            obj.put("myFamilyDue", String.valueOf(JTProfileManager.getInstance().getMyFamilyDue()));
            obj.put("familyDue", String.valueOf(JTProfileManager.getInstance().getFamilyDue()));
            obj.put("premiumDue", String.valueOf(JTProfileManager.getInstance().getPremiumDue()));
            obj.put("plusDue", String.valueOf(JTProfileManager.getInstance().getPlusDue()));
            obj.put("educationDue", String.valueOf(JTProfileManager.getInstance().getEducationDue()));
            this.log("updateExpireDate:" + obj);
            this.webView.callJs("jtAppToJs", obj.toString());
        } catch (JSONException e) {
        }

    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.activityBridgeWebView;
    }

    @Override
    public boolean usesBridge() {
        return true;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.contentContainer = this.findViewById(ViewIds.contentContainer);
        WindowInsetsHelper.fitInsets(this.contentContainer, true, false);
        this.toolbar = this.findViewById(ViewIds.toolbar);
        WindowInsetsHelper.fitInsetsSides(this.toolbar, false, true, false, false, false);
        this.webView = this.findViewById(ViewIds.webView);
    }

    /**
     * Carries a later confirmDialog "loading" request's id and bridge callback over the EventBus
     * to the dialog with that id, which replies on that callback.
     */
    public static class ConfirmLoadingAction {
        public final String confirmId;
        public final CallBackFunction callback;

        public ConfirmLoadingAction(String confirmId, CallBackFunction callback) {
            this.confirmId = confirmId;
            this.callback = callback;
        }

        public String getConfirmId() {
            return this.confirmId;
        }

        public CallBackFunction getCallback() {
            return this.callback;
        }
    }

    /**
     * Like ConfirmLoadingAction, for a "close" request; only the first one per id is used.
     */
    public static class ConfirmCloseAction {
        public final String confirmId;
        public final CallBackFunction callback;


        public ConfirmCloseAction(String confirmId, CallBackFunction callback) {
            this.confirmId = confirmId;
            this.callback = callback;
        }

        public String getConfirmId() {
            return this.confirmId;
        }

        public CallBackFunction getCallback() {
            return this.callback;
        }
    }

    @Override
    public boolean handle(JSONObject data, CallBackFunction callback) {
        String action = data.optString("action");
        if ("clickLaterBtn".equals(action)) {
            this.finish();
            return true;
        } else if ("addFriend".equals(action)) {
            String uid = data.optString("uid");
            String name = data.optString("name");
            String phone = data.optString("phone");
            String addFrom = data.optString("addFrom");
            String fromPage = data.optString("fromPage");
            String previousPage = data.optString("previousPage");
            this.handleAddFriend(callback, uid, name, phone, addFrom, fromPage, previousPage);
            return true;
        } else if ("callToPhone".equals(action)) {
            // Local names differ from the JSON keys, but the order in handleCallToPhone's
            // parameters (type, uid, name, phone) lines each key up with the parameter of the same
            // name.
            String uid = data.optString("type");
            String name = data.optString("uid");
            String phone = data.optString("name");
            String type = data.optString("phone");
            this.handleCallToPhone(callback, uid, name, phone, type);
            return true;
        } else if ("confirmDialog".equals(action)) {
            String actionType = data.optString("actionType");
            if ("show".equals(actionType)) {
                // Same positional pattern: title, summary, confirmText and cancelText go to
                // showConfirmDialog's parameters of those names.
                String uid = data.optString("title");
                String name = data.optString("summary");
                String phone = data.optString("confirmText");
                String type = data.optString("cancelText");
                boolean cancelable = data.optBoolean("cancelable");
                this.showConfirmDialog(uid, name, phone, type, cancelable, callback);
                return true;
            } else {
                // Any actionType other than "show" is a follow-up and needs the confirmId that
                // show returned; without it the caller gets the plain string "confirmId is empty".
                String confirmId = data.optString("confirmId");
                if (TextUtils.isEmpty(confirmId)) {
                    callback.onCallBack("confirmId is empty");
                    return true;
                } else {
                    if ("close".equals(actionType)) {
                        EventBus.INSTANCE.post(new BridgeWebViewActivity.ConfirmCloseAction(confirmId, callback));
                    } else if ("loading".equals(actionType)) {
                        EventBus.INSTANCE.post(new BridgeWebViewActivity.ConfirmLoadingAction(confirmId, callback));
                    } else {
                        // Unknown follow-up types get {"result":"invalid action type:X"}; if that
                        // JSON cannot be built, the callback gets null.
                        try {
                            JSONObject result = new JSONObject();
                            result.put("result", "invalid action type:" + actionType);
                            callback.onCallBack(result.toString());
                        } catch (JSONException e) {
                            callback.onCallBack((String)null);
                        }
                    }

                    return true;
                }
            }
        } else if ("momentReportResult".equals(action)) {
            this.handleMomentReport(data);
            return true;
        } else {
            return false;
        }
    }

    public final String computeElapsedSeconds() {
        // Whole seconds with the rest cut off: 2500 ms since startTime gives "2". With startTime
        // still zero, it is seconds since boot.
        return String.valueOf((SystemClock.elapsedRealtime() - this.startTime) / 1000L);
    }

    public final void handleMomentReport(JSONObject data) {
        String result = data.optString("result");
        // Only "ok" marks a moment; a missing momentId arrives as an empty string from optString.
        if ("ok".equals(result)) {
            String momentId = data.optString("momentId");
            MomentManager.markReported(momentId).subscribe();
        }

    }

    private ObservableSource buildAddFriend(Person person) {
        return (new AddFriendLauncher(this)).addFriend(person, this);
    }

    public final void showConfirmDialog(String title, String summary, String confirmText, String cancelText, boolean cancelable, final CallBackFunction callback) {
        // The fresh UUID ties later close and loading requests to this dialog; the page learns it
        // from the first reply after a button click.
        final String confirmId = UUID.randomUUID().toString();
        Observable observable = (new ConfirmDialog.Builder(this)).setTitle(title).setMessage(summary).setConfirmText(confirmText).setCancelText(cancelText).setCancelable(cancelable).setButtonClickFunction(new ConfirmDialogButtonClickFunction() {
            @Override
            public Observable onButtonClick(final ConfirmDialogFragment fragment) {
                // On a button click, the show request's callback first gets
                // {"result":"ok","confirmId":id}, then the chain waits on the EventBus for close
                // or loading requests with that id.
                return Observable.just(confirmId)
                        .doOnNext(v -> {
                            JSONObject result = new JSONObject();
                            result.put("result", "ok");
                            result.put("confirmId", confirmId);
                            callback.onCallBack(result.toString());
                        })
                        // 关键步骤 这里通过订阅事件来决定dialog是关闭还是loading
                        .flatMap(v -> Observable.merge(
                                EventBus.INSTANCE.toObservable(BridgeWebViewActivity.ConfirmCloseAction.class)
                                        .filter(action -> TextUtils.equals(action.getConfirmId(), confirmId))
                                        .firstElement()
                                        .toObservable()
                                        .doOnNext(action -> {
                                            // The close request's own callback is answered before
                                            // the error below ends the wait.
                                            JSONObject result = new JSONObject();
                                            result.put("result", "ok");
                                            result.put("confirmId", action.getConfirmId());
                                            action.getCallback().onCallBack(result.toString());
                                        })
                                        .map(v1 -> Boolean.TRUE)
                                        .doOnNext(v1 -> {
                                            // map then throw makes the close branch end with
                                            // ErrorCodeException instead of a value; if it reaches
                                            // the outer chain, mapError turns it into an empty
                                            // stream, so no further reply goes to the show
                                            // callback.
                                            throw Exceptions.propagate(new ErrorCodeException());
                                        }),
                                EventBus.INSTANCE.toObservable(BridgeWebViewActivity.ConfirmLoadingAction.class)
                                        .filter(action -> TextUtils.equals(action.getConfirmId(), confirmId))
                                        .doOnNext(action -> {
                                            // Loading stops the user from cancelling, answers the
                                            // loading request and emits nothing, so the chain
                                            // keeps waiting for a close request with the same id.
                                            fragment.setCancelable(false);
                                            fragment.showLoading();
                                            JSONObject result = new JSONObject();
                                            result.put("result", "ok");
                                            result.put("confirmId", action.getConfirmId());
                                            action.getCallback().onCallBack(result.toString());
                                        })
                                        .flatMap(action -> Observable.empty())
                        ));
            }
        }).build().show().map(rst -> toOkResult(rst)).onErrorResumeNext(throwable -> mapError(throwable));
        Objects.requireNonNull(callback);
        observable.doOnNext(result -> {
            callback.onCallBack((String) result);
        }).subscribe();
    }

    public final void handleCallToPhone(CallBackFunction callback, final String type, final String uid, final String name, final String phone) {
        // The caller gets a null reply at once, before and whatever the permission result; a
        // denied request ends with no call.
        callback.onCallBack(null);
        PermissionHelper.Companion.request(this)
            .filter(state -> state.granted)
            .doOnNext(state -> this.callPerson(uid, phone, name, type, state))
            .subscribe();
    }

    private void callPerson(String uid, String phone, String name, String type, PermissionHelper.PermissionState state) {
        // The call account is the uid, or the phone number when uid is empty.
        String voipAccount = TextUtils.isEmpty(uid) ? phone : uid;
        Person person = Person.create(null, voipAccount, name).setPhone(phone);
        CallHelper.companion.startCall(this, person, this.getTrackFrom(), "others", type);
    }

    public final void handleAddFriend(CallBackFunction callback, String uid, String name, String phone, String addFrom, String fromPage, String previousPage) {
        // An empty uid gets {"result":"uid is empty"} and no friend request is made.
        if (TextUtils.isEmpty(uid)) {
            JSONObject result = new JSONObject();

            try {
                result.put("result", "uid is empty");
            } catch (JSONException e) {
            }

            callback.onCallBack(result.toString());
        } else {
            Person person = Person.create(null, uid, name).setPhone(phone).withFrom(addFrom).withFromPage(fromPage).withPreviousPage(previousPage);
            Observable observable = Observable.just(person).flatMap(v -> this.buildAddFriend(v));
            AddFriendFragment.FriendAddTracker tracker = AddFriendFragment.tracker;
            Objects.requireNonNull(tracker);
            // Each Integer code from addFriend becomes a tracker label wrapped as
            // {"result":label}; zipping with a single-item callback stream lets only the first
            // result through, and the chain is disposed when the activity is destroyed.
            observable.map(v -> tracker.resultLabel((Integer) v)).map(rst -> toResultJson((String)rst)).zipWith(Observable.just(callback), (result, cb) -> new GroupTriple(result, cb)).doOnNext(data -> replyWithResult((GroupTriple)data)).compose(this.bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY)).subscribe();
        }

    }

    private static String toResultJson(String rst) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", rst);
        return json.toString();
    }

    private static void replyWithResult(GroupTriple data) {
        // The tuple holds the result JSON first and the bridge callback second, as built by the
        // zip above.
        CallBackFunction callback = (CallBackFunction)data.getSecond();
        callback.onCallBack((String)data.getFirst());
    }

    private static String toOkResult(Boolean rst) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", rst ? "ok" : "cancel");
        return json.toString();
    }

    private static ObservableSource mapError(Throwable throwable) {
        // ErrorCodeException comes from a close request and ends the stream with no reply; any
        // other error emits an empty string to the callback.
        if (throwable instanceof ErrorCodeException) {
            return Observable.empty();
        }

        return Observable.just("");
    }
}
