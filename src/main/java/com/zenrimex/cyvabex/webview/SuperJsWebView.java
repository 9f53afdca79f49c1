package com.zenrimex.cyvabex.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

import app.util2.AppLinkHandler;
import app.util2.IntentUtils2;
import app.util2.LogUtil;
import app.util2.WebUserInfo;

/**
 * The app's web view: a JS bridge web view that reports page events to the screen's
 * SuperJsWebViewClient and SuperJsWebChromeClient, falls back to the CDN copy of a page that fails
 * to load, and answers the page's "jtJsToApp" calls (the screen's JsToAppInfoCallback first, then
 * "getUserInfo" with the user and device JSON).
 */
public class SuperJsWebView extends BridgeWebView {

    /** A page that finishes later than this after it started is reported as timed out. */
    public static final long LOAD_TIMEOUT_MS = 15000L;

    private SuperJsWebViewClient superJsWebViewClient = new SuperJsWebViewClient();
    private SuperJsWebChromeClient superJsWebChromeClient = new SuperJsWebChromeClient();
    private JsToAppInfoCallback jsToAppInfoCallback;
    private String trackFrom;
    private String cdnUrl;
    private boolean loading;
    private boolean error;
    private long pageStartTime;

    public SuperJsWebView(Context context) {
        super(context);
        init();
    }

    public SuperJsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SuperJsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new InnerWebViewClient());
        setWebChromeClient(new InnerChromeClient());
        registerHandler("jtJsToApp", this::onJsToApp);
    }

    /**
     * Loads url; when cdnUrl is given and the page fails to load, the CDN copy is loaded instead.
     */
    public void load(String url, String cdnUrl) {
        this.cdnUrl = cdnUrl;
        this.error = false;
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void callJs(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    public void setTrackFrom(String trackFrom) {
        this.trackFrom = trackFrom;
    }

    public String getTrackFrom() {
        return trackFrom;
    }

    public void setSuperJsWebViewClient(SuperJsWebViewClient client) {
        this.superJsWebViewClient = client == null ? new SuperJsWebViewClient() : client;
    }

    public void setSuperJsWebChromeClient(SuperJsWebChromeClient client) {
        this.superJsWebChromeClient = client == null ? new SuperJsWebChromeClient() : client;
    }

    public void setOnJsToAppInfoCallback(JsToAppInfoCallback callback) {
        this.jsToAppInfoCallback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isError() {
        return error;
    }

    public boolean canNavigateBack() {
        return canGoBack();
    }

    public boolean canNavigateForward() {
        return canGoForward();
    }

    public void navigateForward() {
        goForward();
    }

    public void stopWebLoading() {
        stopLoading();
    }

    public void reloadPage() {
        reload();
    }

    /** Stops the page, takes the view out of its parent and destroys it. */
    public void destroyWebView() {
        stopLoading();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        destroy();
    }

    private void onJsToApp(String data, CallBackFunction callback) {
        try {
            JSONObject json = new JSONObject(data == null ? "{}" : data);
            if (jsToAppInfoCallback != null && jsToAppInfoCallback.handle(json, callback)) {
                return;
            }
            if ("getUserInfo".equals(json.optString("action"))) {
                callback.onCallBack(WebUserInfo.buildUserInfoJson(getContext()).toString());
                return;
            }
            JSONObject result = new JSONObject();
            result.put("result", "unsupported action:" + json.optString("action"));
            callback.onCallBack(result.toString());
        } catch (JSONException e) {
            LogUtil.error("SuperJsWebView", "bad jtJsToApp data " + data);
            callback.onCallBack(null);
        }
    }

    /**
     * The flags a page URL carries in its "jtFlags" query parameter (bit 4: light page content);
     * 0 when it has none or the value is not a number.
     */
    public static int getUrlFlags(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        try {
            String flags = Uri.parse(url).getQueryParameter("jtFlags");
            return TextUtils.isEmpty(flags) ? 0 : Integer.parseInt(flags);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Opens a URL that is not a web page: the app's own links go to AppLinkHandler, other schemes
     * (intent:, tel:, market:, ...) to the app that takes them. Returns false for http, https and
     * page-internal URLs, which the caller loads itself.
     */
    public static boolean handleUrlIntent(Context context, String url, String from) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (context instanceof BaseActionBarActivity && AppLinkHandler.handleUri((BaseActionBarActivity) context, uri, from)) {
            return true;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)
                || "javascript".equals(scheme) || "file".equals(scheme) || "data".equals(scheme)) {
            return false;
        }
        Intent intent;
        if ("intent".equals(scheme)) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return false;
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils2.startActivitySafely(context, intent);
        return true;
    }

    private final class InnerWebViewClient extends BridgeWebViewClient {

        InnerWebViewClient() {
            super(SuperJsWebView.this);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (superJsWebViewClient.shouldForbidUrl(view, url)) {
                return true;
            }
            return handleUrlIntent(getContext(), url, trackFrom);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
            pageStartTime = SystemClock.elapsedRealtime();
            superJsWebViewClient.onPageStarted(SuperJsWebView.this, url, favicon);
            superJsWebViewClient.onPageStarted2(SuperJsWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
            boolean timedOut = SystemClock.elapsedRealtime() - pageStartTime > LOAD_TIMEOUT_MS;
            superJsWebViewClient.onPageFinished(SuperJsWebView.this, url, timedOut);
            superJsWebViewClient.onPageFinished2(SuperJsWebView.this, url, timedOut);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webError) {
            super.onReceivedError(view, request, webError);
            if (!request.isForMainFrame()) {
                return;
            }
            String failingUrl = request.getUrl().toString();
            // The CDN copy is tried once, in place of reporting the error.
            if (!TextUtils.isEmpty(cdnUrl) && !cdnUrl.equals(failingUrl)) {
                String fallback = cdnUrl;
                cdnUrl = null;
                loadUrl(fallback);
                return;
            }
            error = true;
            superJsWebViewClient.onLoadError(SuperJsWebView.this, webError.getErrorCode(),
                    String.valueOf(webError.getDescription()), failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = superJsWebViewClient.interceptRequest(view, request);
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }
    }

    private final class InnerChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            superJsWebChromeClient.onProgress(SuperJsWebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            superJsWebChromeClient.onTitle(SuperJsWebView.this, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            superJsWebChromeClient.onCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            superJsWebChromeClient.onExitCustomView();
            superJsWebChromeClient.onHideCustomView2();
        }
    }

    /** Page events of a SuperJsWebView; every method does nothing unless overridden. */
    public static class SuperJsWebViewClient {

        public void onPageStarted(SuperJsWebView view, String url, Bitmap favicon) {
        }

        public void onPageStarted2(SuperJsWebView view, String url, Bitmap favicon) {
        }

        /** timedOut is true when the page took longer than LOAD_TIMEOUT_MS. */
        public void onPageFinished(SuperJsWebView view, String url, boolean timedOut) {
        }

        public void onPageFinished2(SuperJsWebView view, String url, boolean timedOut) {
        }

        public void onLoadError(SuperJsWebView view, int errorCode, String description, String failingUrl) {
        }

        /** Returning true keeps the web view from opening the URL. */
        public boolean shouldForbidUrl(WebView view, String url) {
            return false;
        }

        /** A response to serve instead of loading the request, or null to load it. */
        public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
            return null;
        }
    }

    /** Chrome events of a SuperJsWebView; every method does nothing unless overridden. */
    public static class SuperJsWebChromeClient {

        public void onProgress(SuperJsWebView view, int newProgress) {
        }

        public void onTitle(SuperJsWebView view, String title) {
        }

        public void onCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        }

        public void onExitCustomView() {
        }

        public void onHideCustomView2() {
        }
    }

    /** Takes the page's "jtJsToApp" calls; returns true when it answered the call. */
    public interface JsToAppInfoCallback {
        boolean handle(JSONObject data, CallBackFunction callback);
    }
}
