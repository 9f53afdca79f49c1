package com.zenrimex.cyvabex.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.view.WindowCompat;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.base.BaseActivity;

import app.res.BoolRes;
import app.system.LocaleUtils;
import app.util2.LogUtil;
import app.util2.StoreChannel;

/**
 * Base of the web page screens. After the layout is set it runs initContent, then onInit, where
 * the screen's SuperJsWebView gets its tracking source and, for bridge screens and trusted pages,
 * the JsBridge interface. Back goes back in the page history first; the web view is destroyed with
 * the screen. The statics build the app's web page URLs and add the app's parameters to them.
 */
public abstract class BaseWebViewActivity extends BaseActivity {

    /** Hosts of the app's own web pages. */
    public static final String HOST_WEBVIEW = java.net.URI.create(tc.ServerConfig.INSTANCE.getWEB_URL()).getHost();
    public static final String HOST_WEBVIEW_ALT = "h5.callapp.example";

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        if (needFullScreen()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        super.onThemeReady(savedInstanceState);
        if (hasToolbar() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initContent(savedInstanceState);
    }

    public void initContent(Bundle savedInstanceState) {
        onInit(savedInstanceState);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void onInit(Bundle savedInstanceState) {
        SuperJsWebView webView = getSuperJsWebView();
        if (webView == null) {
            return;
        }
        webView.setTrackFrom(getTrackFrom());
        if (usesBridge() || isTrustedUrl()) {
            webView.addJavascriptInterface(new JsBridge(this), "JsBridge");
        }
    }

    public SuperJsWebView getWebView() {
        return null;
    }

    public SuperJsWebView getSuperJsWebView() {
        return getWebView();
    }

    public String getClassTag() {
        return getClass().getSimpleName();
    }

    public String getClassName() {
        return getClassTag();
    }

    public String getPageTag() {
        return "";
    }

    @Override
    public String getLogTag() {
        return getClassName();
    }

    @Override
    public String getTitleText() {
        String title = getIntent().getStringExtra("title");
        return title == null ? "" : title;
    }

    public boolean hasToolbar() {
        return false;
    }

    public boolean needFullScreen() {
        return false;
    }

    public boolean usesBridge() {
        return false;
    }

    /** Whether the page may use the app's JsBridge interface. */
    public boolean isTrustedUrl() {
        return false;
    }

    public void log(String message) {
        LogUtil.debug(getClassName(), getPageTag() + message);
    }

    @Override
    public void onBackPressed() {
        SuperJsWebView webView = getSuperJsWebView();
        if (webView != null && webView.canNavigateBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        SuperJsWebView webView = getSuperJsWebView();
        if (webView != null) {
            webView.destroyWebView();
        }
        super.onDestroy();
    }

    /** Trims the URL and gives a scheme-less one "https://"; null becomes "". */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.contains(":")) {
            return trimmed;
        }
        return "https://" + trimmed;
    }

    public static String resolveUrl(String url) {
        return normalizeUrl(url);
    }

    public static String fromUrl(String url) {
        return normalizeUrl(url);
    }

    public static String formatUrl(String url) {
        return normalizeUrl(url);
    }

    public static boolean isOwnHost(String url) {
        String host = Uri.parse(normalizeUrl(url)).getHost();
        return HOST_WEBVIEW.equals(host) || HOST_WEBVIEW_ALT.equals(host);
    }

    /**
     * A page of the app's own hosts gets the app's parameters (language, isDark, isKids,
     * channel), each only where the URL doesn't carry it already; other URLs are only normalized.
     */
    public static String buildUrl(String url) {
        String normalized = normalizeUrl(url);
        if (!isOwnHost(normalized)) {
            return normalized;
        }
        Uri uri = Uri.parse(normalized);
        Uri.Builder builder = uri.buildUpon();
        appendIfMissing(uri, builder, "language", LocaleUtils.getAppLocale().toString());
        appendIfMissing(uri, builder, "isDark", JTApp.context.getResources().getBoolean(BoolRes.is_light_theme) ? "0" : "1");
        appendIfMissing(uri, builder, "isKids", StoreChannel.isKidsMode() ? "1" : "0");
        appendIfMissing(uri, builder, "channel", StoreChannel.getChannel());
        return builder.build().toString();
    }

    private static void appendIfMissing(Uri uri, Uri.Builder builder, String key, String value) {
        if (uri.getQueryParameter(key) == null && !TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    public static String createParams(String url) {
        return buildUrl(url);
    }

    private static String pageUrl(String path) {
        return buildUrl(tc.ServerConfig.INSTANCE.getWEB_URL() + "/" + path);
    }

    public static String getDefaultUrl() {
        return pageUrl("");
    }

    public static String educationUrl() {
        return pageUrl("education");
    }

    public static String getKidsTubeUrl() {
        return tc.ServerConfig.INSTANCE.getWEB_URL() + "/kidstube";
    }

    public static String getDeleteAccountUrl() {
        return pageUrl("account/delete");
    }

    public static String getStickerUrl() {
        return pageUrl("sticker");
    }

    public static String getUserAgreementUrl() {
        return pageUrl("agreement");
    }

    public static String getBenefitUrl() {
        return pageUrl("benefit");
    }
}
