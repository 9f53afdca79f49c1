/*
 * Hosts a web game inside a SuperJsWebView and bridges it to native code. The constructors inflate
 * the layout, set up the web client, register the page's JavaScript handlers and build a close
 * menu; bindGame then stores the friend and type and starts the load. While a page loads, the
 * loading view and close button show and the web view stays invisible, until the page calls
 * loadingSuccess. Calls from the page and load errors become named string events for the optional
 * EventReceiver, and postMessageToWeb sends data back to the page. onInitWeb reads friend and
 * type, so bindGame must run before the page calls initWeb.
 */
package com.zenrimex.cyvabex.gamewebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;

import app.image.GlideHelper;
import app.image.ImageLoader;
import app.oss.UrlNormalizeKt;
import res.DrawableIds;
import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.DensityUtils;
import app.util2.LogUtil;
import app.util2.WebUserInfo;

import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.webview.SuperJsWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public class GameWebViewLayout extends FrameLayout {

    public SuperJsWebView webView;
    public ActionMenuView menuView;
    public View loadingView;

    /**
     * Read by onInitWeb when the page calls initWeb; bindGame sets it.
     */
    public Person friend;
    public String type;

    public GameWebViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public GameWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so initViews runs once per instance, after the FrameLayout is
     * set up.
     */
    public GameWebViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Destroys the web view first, then detaches this layout from its parent, which the cast
     * requires to be a ViewGroup.
     */
    public void release() {
        webView.destroyWebView();
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
    }


    /**
     * Stores friend and type before calling load so they are in place when the page later calls
     * initWeb, and returns this for chaining.
     */
    public GameWebViewLayout bindGame(String url, Person friend, String type) {
        this.friend = friend;
        this.type = type;
        webView.load(url, null);
        return this;
    }

    /**
     * Optional listener; while it is null, sendEvent drops every event.
     */
    public EventReceiver eventReceiver;

    public void setEventReceiver(EventReceiver eventReceiver) {
        this.eventReceiver = eventReceiver;
    }

    /**
     * Calls the page's JavaScript function receiveMessage with the raw message string.
     */
    public void postMessageToWeb(String message) {
        webView.callJs("receiveMessage", message);
    }

    public final void initViews() {
        // With attachToRoot true, this FrameLayout becomes the parent of the inflated views, so
        // the findViewById calls below search inside it.
        LayoutInflater.from(getContext()).inflate(LayoutIds.layout_game_web_view, this, true);
        webView = findViewById(ViewIds.web_view);
        loadingView = findViewById(ViewIds.loading_view);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setSuperJsWebViewClient(new SuperJsWebView.SuperJsWebViewClient() {
            // Each new page load hides the web view and shows the loading view and close menu
            // until the page reports loadingSuccess.
            @Override
            public void onPageStarted2(SuperJsWebView view, String url, @Nullable Bitmap favicon) {
                super.onPageStarted2(view, url, favicon);
                setWebViewVisible(false);
            }

            // Any load error closes the game with fromError true.
            @Override
            public void onLoadError(SuperJsWebView view, int errorCode, String description, String failingUrl) {
                super.onLoadError(view, errorCode, description, failingUrl);
                sendCloseEvent(true);
            }

            // Serves image requests for encrypted:// urls by loading them as bitmaps and returning PNG data
            @Override
            public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                if (!url.contains("encrypted://")) {
                    return null;
                }
                Map<String, String> headers = request.getRequestHeaders();
                String header = headers.get("Accept");
                if (TextUtils.isEmpty(header) || !header.contains("image")) {
                    return null;
                }
                url = url.substring(url.lastIndexOf("encrypted://"));
                // submit starts an asynchronous bitmap load, and future.get below blocks this
                // request's thread until the load finishes or fails.
                Future<Bitmap> future = ImageLoader.applyDefaultOptions(GlideHelper.withContext(view.getContext()).asBitmap().load(UrlNormalizeKt.normalizeUrl(url)), false).submit();
                Bitmap bitmap = null;
                // Any failure, including interruption, leaves bitmap null, so the request falls
                // back to normal loading.
                try {
                    bitmap = future.get();
                } catch (Throwable t) {
                    //nothing to do
                }
                if (bitmap != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect; the whole
                    // encoded image is held in memory before it is returned.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] bis = outputStream.toByteArray();
                    InputStream ins = new ByteArrayInputStream(bis);
                    return new WebResourceResponse("image/png", "UTF-8", ins);
                } else {
                    return null;
                }
            }
        });

        // These are the names the page's bridge calls; only initWeb answers through its callback,
        // and the other handlers ignore it.
        webView.registerHandler("initWeb", this::onInitWeb);
        webView.registerHandler("finishWeb", this::onFinishWeb);
        webView.registerHandler("writeLog", this::onWriteLog);
        webView.registerHandler("sendMessage", this::onSendMessage);
        webView.registerHandler("track", this::onTrack);
        webView.registerHandler("loadingSuccess", this::onLoadingSuccess);
        webView.registerHandler("inviteFriend", this::onInviteFriend);
        // initMenu assigns menuView, which setWebViewVisible needs, so no page callbacks may
        // arrive before this line.
        initMenu();
    }

    /**
     * Sends web_close_web_game with the flag as "true" or "false"; every caller in this file
     * passes true.
     */
    public void sendCloseEvent(boolean fromError) {
        sendEvent("web_close_web_game", Boolean.toString(fromError));
    }

    public final void sendEvent(String key, String... params) {
        if (eventReceiver != null) {
            eventReceiver.onEvent(key, params);
        }
    }

    public final void initMenu() {
        menuView = findViewById(ViewIds.action_menu_view);
        Menu menu = menuView.getMenu();
        // Adds a single item with id 1 in group 0, labelled msg_j_close and always shown as the
        // close icon instead of going into an overflow.
        menu.add(0, 1, 0, StringIds.msg_j_close)
                .setIcon(DensityUtils.getDrawable(getContext(), DrawableIds.ic_close))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuView.setOnMenuItemClickListener(this::onCloseMenuClick);
    }

    /**
     * The item is not checked, so a click on any item in this menu closes the game; returning true
     * marks the click as handled.
     */
    private boolean onCloseMenuClick(MenuItem item) {
        sendCloseEvent(true);
        return true;
    }

    /**
     * Adds the friend's uid, display name and avatar, plus type, to the user info JSON and returns
     * it to the page. An empty avatar on either side is replaced by a fixed default image URL. If
     * a put throws JSONException, the callback is never called.
     */
    public final void onInitWeb(final String data, final CallBackFunction jsCallback) {
        try {
            JSONObject json = WebUserInfo.buildUserInfoJson(getContext());
            json.put("friendUid", friend.getUid());
            json.put("friendNickname", friend.getDisplayName());
            String friendAvatarUrl = friend.getAvatarUrl();
            friendAvatarUrl = TextUtils.isEmpty(friendAvatarUrl) ? "https://assets.example/profile/default.jpg" : friendAvatarUrl;
            json.put("friendAvatarUrl", friendAvatarUrl);
            // optString returns an empty string for a missing key, so a missing or empty avatarUrl
            // both get the default.
            String avatarUrl = json.optString("avatarUrl");
            if (TextUtils.isEmpty(avatarUrl)) {
                json.put("avatarUrl", "https://assets.example/profile/default.jpg");
            }
            json.put("type", type);
            jsCallback.onCallBack(json.toString());
        } catch (JSONException ignored) {

        }
    }

    /**
     * A finish request from the page is reported like an error close, with fromError true.
     */
    public final void onFinishWeb(final String data, final CallBackFunction jsCallback) {
        sendCloseEvent(true);
    }

    public final void onWriteLog(final String data, final CallBackFunction jsCallback) {
        LogUtil.debug("SuperJsWebView", data);
    }

    /**
     * Passes the page's data string unchanged as the only event argument, as inviteFriend and
     * track below do too.
     */
    public final void onSendMessage(final String data, final CallBackFunction jsCallback) {
        sendEvent("web_send_message", data);
    }

    public final void onInviteFriend(final String data, final CallBackFunction jsCallback) {
        sendEvent("web_invite_friend", data);
    }


    public final void onTrack(final String data, final CallBackFunction jsCallback) {
        sendEvent("web_track", data);
    }

    /**
     * Shows the game once the page reports it has loaded, then passes the page's data on to the
     * receiver.
     */
    public final void onLoadingSuccess(final String data, final CallBackFunction jsCallback) {
        LogUtil.debug("SuperJsWebView", "onLoadingSuccess");
        setWebViewVisible(true);
        sendEvent("web_loading_success", data);
    }

    /**
     * When hidden, the web view is INVISIBLE rather than GONE, so it keeps its layout size. When
     * shown, the loading view and the close menu are removed, so the close item can be used only
     * while loading.
     */
    private void setWebViewVisible(boolean visible) {
        loadingView.setVisibility(visible ? GONE : VISIBLE);
        menuView.setVisibility(visible ? GONE : VISIBLE);
        webView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Receives web_close_web_game, web_send_message, web_invite_friend, web_track and
     * web_loading_success, each with its string arguments.
     */
    public interface EventReceiver {
        void onEvent(String eventName, String... args);
    }

}
