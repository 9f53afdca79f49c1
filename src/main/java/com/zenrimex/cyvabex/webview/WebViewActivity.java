/*
 * Shows one web page in a SuperJsWebView, with a toolbar menu for navigation, sharing and
 * reporting. Static open offers the URL to SuperJsWebView.handleUrlIntent first; if not claimed,
 * it starts this activity with the URL, title and source as extras. initContent reads those
 * extras, calls the base class, and installs clients that drive the progress bar, title, loading
 * flag and full-screen video. In kids mode, navigation shortly after a tap is blocked unless the
 * URL matches the initial one or differs by one trailing character.
 */
package com.zenrimex.cyvabex.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import account.TripleHolder;
import account.store.AppSettings;
import app.analytics.events.LinkTracker;
import app.config3.Description;
import app.config3.Notice;
import app.dialog2.ConfirmDialog;
import app.dialog2.DialogLauncher;
import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;
import app.res.MenuRes;
import app.res.ResourceIds2;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.ViewIds;
import app.system.AppUtils;
import app.util2.DensityUtils;
import app.util2.IntentUtils2;
import app.util2.LinkUtil;
import app.util2.MessageUtils;
import app.util2.StoreChannel;
import app.window.ActivityWindowKt;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.db.MomentLink;

import java.util.List;
import java.util.Locale;

public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Both are bound in setContentView from the layout and are null until it runs.
     */
    public SuperJsWebView webView;
    public ProgressBar progressBar;
    /**
     * True from onPageStarted to onPageFinished; it starts true because initContent begins a load,
     * and the menu shows stop while true and refresh otherwise.
     */
    public boolean loading = true;

    /**
     * SystemClock.elapsedRealtime of the last ACTION_UP, compared in shouldForbidUrl with the time
     * a navigation is requested.
     */
    public long lastTouchTime = 0;

    /**
     * From the web_url extra; it is used for the first load and as the fallback when the view has
     * no URL yet.
     */
    public String webUrl;
    /**
     * Title from the intent; setTitle prefers it over page titles while there is no back history.
     */
    public String pageTitle;


    /**
     * Returns true when handleUrlIntent claims the normalized URL or the activity is started. It
     * returns false only when validation is on and the raw url is not an http or https URL. With
     * validation off, any string is passed on to the activity.
     */
    public static boolean open(Context context, String url, String title, String from, boolean urlValidation) {
        if (SuperJsWebView.handleUrlIntent(context, normalizeUrl(url), from)) {
            return true;
        }

        if (!urlValidation || URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // NEW_TASK lets callers start the activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("web_url", url);
            intent.putExtra("title", title);
            intent.putExtra("from", from);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Shortest form: no title, and launchWithTitle fills in "web" as the tracking source.
     */
    public static void launch(Context context, String url) {
        launchWithTitle(context, url, null);
    }

    /** Title first, as the settings pages pass it. */
    public static void launch(Context context, String title, String url) {
        launchWithTitle(context, url, title);
    }

    /**
     * Alias of launchFrom.
     */
    public static void launch(Context context, String url, String title, String trackFrom) {
        launchFrom(context, url, title, trackFrom);
    }

    /**
     * The start, openUrl and startWebView overloads are aliases that reach open through the launch
     * chain.
     */
    public static void start(Context context, String url) {
        launch(context, url);
    }

    public static void start(Context context, String url, String title) {
        launchWithTitle(context, url, title);
    }

    public static void start(Context context, String url, String title, String trackFrom) {
        launchFrom(context, url, title, trackFrom);
    }

    public static boolean openUrl(Context context, String url, String title, String from, boolean urlValidation) {
        return open(context, url, title, from, urlValidation);
    }

    public static void launchWithTitle(Context context, String url, String title) {
        launchFrom(context, url, title, "web");
    }

    public static void startWebView(Context context, String url, String title) {
        launchWithTitle(context, url, title);
    }

    /**
     * Every launch and start overload ends here with validation off, so non-network schemes still
     * reach the activity unless handleUrlIntent claims them.
     */
    public static void launchFrom(Context context, String url, String title, String trackFrom) {
        open(context, url, title, trackFrom, false);
    }

    /**
     * The extras are read into fields before super.initContent, and webView is touched only after
     * that call, once the layout is set.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String trackFrom = intent.getStringExtra("from");

        webUrl = getIntent().getStringExtra("web_url");
        pageTitle = intent.getStringExtra("title");

        super.initContent(savedInstanceState);

        webView.setTrackFrom(trackFrom);

        webView.setSuperJsWebChromeClient(new SuperJsWebView.SuperJsWebChromeClient() {
            public View customView;
            public WebChromeClient.CustomViewCallback customViewCallback;
            public int savedUiVisibility;
            public int savedOrientation;

            @Override
            public void onProgress(SuperJsWebView view, int newProgress) {
                super.onProgress(view, newProgress);
                // Progress 100 hides the bar; any other value shows it with that value.
                if (newProgress == 100) {
                    getProgressBar(WebViewActivity.this).setVisibility(View.GONE);
                } else {
                    getProgressBar(WebViewActivity.this).setVisibility(View.VISIBLE);
                    getProgressBar(WebViewActivity.this).setProgress(newProgress);
                }
            }

            @Override
            public void onTitle(SuperJsWebView view, String title) {
                super.onTitle(view, title);
                setTitle(title);
            }

            // Enters full-screen video. The first call saves the orientation and system UI flags,
            // and every call forces landscape and hides the navigation bar. If a custom view is
            // already showing, the new one is declined at once through its callback and the
            // existing one stays.
            @Override
            public void onCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onCustomView(view, callback);

                // Saved only when no custom view is showing, so a repeated call cannot overwrite
                // the state to restore with full-screen values.
                if (customView == null) {
                    savedOrientation = getRequestedOrientation();
                    savedUiVisibility = getWindow().getDecorView().getWindowSystemUiVisibility();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ActivityWindowKt.hideNavigationBar(WebViewActivity.this);

                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                ViewGroup decorView;
                decorView = (ViewGroup) getWindow().getDecorView();
                // Added straight to the decor view so it covers the whole window, toolbar
                // included.
                decorView.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                customView = view;
                customViewCallback = callback;
            }

            // Restores the saved orientation and UI flags and removes the view; with no custom
            // view showing it does nothing.
            @Override
            public void onExitCustomView() {
                super.onExitCustomView();
                if (customView == null) {
                    return;
                }
                setRequestedOrientation(savedOrientation);
                getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);

                ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
                decorView.removeView(customView);
                customView = null;
                // The callback hears that the view is hidden only after the view has left the
                // hierarchy.
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        });
        webView.setSuperJsWebViewClient(new SuperJsWebView.SuperJsWebViewClient() {
            // Built once when the client is created, after webUrl is set, so it stays the first
            // URL while the page navigates.
            public final String initialUrl = normalizeUrl(getWebUrl(WebViewActivity.this));

            @Override
            public void onPageStarted(SuperJsWebView view, String url, Bitmap favicon) {
                // invalidateOptionsMenu makes onPrepareOptionsMenu swap the stop and refresh items
                // to match the new loading flag.
                setLoading(WebViewActivity.this, true);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageFinished(SuperJsWebView view, String url, boolean timedOut) {
                setLoading(WebViewActivity.this, false);
                invalidateOptionsMenu();
                // setTitle may replace this page title with pageTitle.
                setTitle(view.getTitle());
            }

            // Returns true to block a navigation. Outside kids mode, or when the last tap was at
            // least 500 ms ago, every URL passes. For example, with initialUrl abcd: abcde and abc
            // pass, while abce (same length, different) and abcdef (two longer) are blocked.
            @Override
            public boolean shouldForbidUrl(WebView view, String url) {
                if (!StoreChannel.isKidsMode()) {
                    return false;
                }
                long now = android.os.SystemClock.elapsedRealtime();
                if (now - getLastTouchTime(WebViewActivity.this) < 500) {
                    // 觸控後 500 毫秒內，若 url 與初始頁面不同（不只差一個字元），則禁止開啟
                    if (url.length() == initialUrl.length()) {
                        if (!TextUtils.equals(url, initialUrl)) {
                            forbiddenAccess();
                            return true;
                        }
                    } else {
                        // Past this check the lengths differ by exactly one, so the only accepted
                        // case is one string being the other plus one trailing character.
                        if (Math.abs(url.length() - initialUrl.length()) > 1) {
                            forbiddenAccess();
                            return true;
                        }
                        if (url.length() > initialUrl.length()) {
                            if (!url.startsWith(initialUrl)) {
                                forbiddenAccess();
                                return true;
                            }
                        } else {
                            if (!initialUrl.startsWith(url)) {
                                forbiddenAccess();
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            // Records the switch with LinkTracker and shows a confirm dialog with the forbidden
            // icon and message; the dialog's result is not used.
            private void forbiddenAccess() {
                LinkTracker.INSTANCE.linkSwitch();
                new ConfirmDialog.Builder(WebViewActivity.this)
                        .setTopIconRes(DensityUtils.resolveAttrResourceId(WebViewActivity.this, ResourceIdsPrimary.forbidden_icon))
                        .setMessage(getString(StringIds.url_forbidden))
                        .setConfirmText(getString(StringIds.url_forbidden_confirm))
                        .setTag("URL_FORBIDDEN")
                        .build().observe().subscribe();
            }
        });
        // The clients are installed before this first load so they receive its callbacks.
        webView.load(webUrl, null);
    }

    /**
     * These static accessors let the anonymous clients above read and set this activity's fields.
     */
    public static ProgressBar getProgressBar(WebViewActivity activity) {
        return activity.progressBar;
    }

    public static long getLastTouchTime(WebViewActivity activity) {
        return activity.lastTouchTime;
    }

    public static String getWebUrl(WebViewActivity activity) {
        return activity.webUrl;
    }

    public static void setLoading(WebViewActivity activity, boolean loading) {
        activity.loading = loading;
    }

    /**
     * Stamps each finger lift before the event reaches the web view, so the navigation a tap
     * triggers falls inside the 500 ms window; a scroll that ends in a lift counts too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastTouchTime = SystemClock.elapsedRealtime();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.activity_web_view;
    }

    @Override
    public String getClassTag() {
        return "WebViewActivity";
    }

    @Override
    public String getPageTag() {
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.web_view, menu);
        AppUtils.tintMenuIcons(this, menu);
        // The first menu item holds a submenu, whose icons get the secondary tint colour.
        AppUtils.tintMenu(menu.getItem(0).getSubMenu(), ContextCompat.getColor(this, ResourceIdsSecondary.menu_icon_tint));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item is handled and returns true; any other id returns false and stays
        // unhandled.
        int menuItemId = item.getItemId();
        if (menuItemId == ViewIds.menu_forward) {
            webView.navigateForward();
            return true;
        } else if (menuItemId == ViewIds.menu_stop) {
            webView.stopWebLoading();
            return true;
        } else if (menuItemId == ViewIds.menu_refresh) {
            webView.reloadPage();
            return true;
        } else if (menuItemId == ViewIds.menu_open_in_browser) {
            // Hands the current page to whichever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentUrl()));
            IntentUtils2.startActivitySafely(WebViewActivity.this, intent);
            return true;
        } else if (menuItemId == ViewIds.menu_share) {
            // Opens a contact picker and pairs the pick with share text built from the title, or a
            // default title, and the current URL. The zipped source emits one item, so only the
            // first pick is shared. Errors end the stream without a message.
            String title = !TextUtils.isEmpty(getTitle()) ? String.valueOf(getTitle()) : Description.defaultTitle();
            String description = Description.emptyText();
            Description d = new Description.DescriptionBuilder(title, getCurrentUrl()).build();
            new PickUserDialogLauncher.Builder(getSupportFragmentManager(), "type_share")
                    .build().createResultStream().zipWith(io.reactivex.rxjava3.core.Observable.just(d.buildText(description)), (people, text) ->
                            new TripleHolder(people, text)).doOnNext(o -> shareToContacts((TripleHolder) o))
                    .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty()).subscribe();
            return true;
        } else if (menuItemId == ViewIds.menu_share_to_moment) {
            String url = getCurrentUrl();
            // The link's id holds the URL, uid the page title (null when empty) and name the
            // favicon URL from LinkUtil.
            MomentLink momentLink = new MomentLink();
            momentLink.setId(url);
            momentLink.setUid(TextUtils.isEmpty(getTitle()) ? null : String.valueOf(getTitle()));
            momentLink.setName(LinkUtil.faviconUrl(url));
            ProHelper.getInstance().navToMomentPublish(this, null, null,
                    momentLink, false, null).subscribe();
            return true;
        } else if (menuItemId == ViewIds.menu_report) {
            // Opens a report dialog carrying the title and current URL, composed with
            // bindToActivity on this activity.
            String title = !TextUtils.isEmpty(getTitle()) ? String.valueOf(getTitle()) : Description.defaultTitle();
            Description d = new Description.DescriptionBuilder(title, getCurrentUrl()).build();
            new DialogLauncher.Builder(this, getString(StringIds.report), new Notice.NoticeBuilder(6,
                    d).build()).build().observeResult().compose(DialogLauncher.Companion.bindToActivity(this))
                    .subscribe();
            return true;
        } else if (menuItemId == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Sends the text in the holder's second slot as an IM message to each person of the group in
     * its first slot, then shows one confirmation, even for an empty group.
     */
    public static void shareToContacts(TripleHolder holder) {
        PeopleGroup peopleGroup = (PeopleGroup) holder.getFirst();
        for (Person p : (List<Person>) peopleGroup.getPeople()) {
            ImShareMessageSender.sendTextMessage((String) holder.getSecond(), p);
        }
        MessageUtils.showInfoMessage(StringIds.share_sent);
    }

    /**
     * Rerun after each invalidateOptionsMenu. Forward shows only when the view can go forward,
     * stop and refresh alternate on the loading flag, and both share items need a non-empty
     * auto-login value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUtils.setMenuItemVisible(menu, ViewIds.menu_forward, webView.canNavigateForward());
        AppUtils.setMenuItemVisible(menu, ViewIds.menu_stop, loading);
        AppUtils.setMenuItemVisible(menu, ViewIds.menu_refresh, !loading);
        AppUtils.setMenuItemVisible(menu, ViewIds.menu_share, !AppSettings.getAutoLogin().isEmpty());
        AppUtils.setMenuItemVisible(menu, ViewIds.menu_share_to_moment, !AppSettings.getAutoLogin().isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(pageTitle) && !webView.canNavigateBack()) {
            // 沒有上一頁時，優先呈現 intent 傳入的標題
            title = pageTitle;
        }
        // onTitle and onPageFinished can both report the same title, and an equal title returns
        // here without touching the toolbar.
        if (TextUtils.equals(getTitle(), title)) {
            return;
        }
        super.setTitle(title);
    }


    @Override
    public SuperJsWebView getWebView() {
        return webView;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public String getTrackFrom() {
        return "web";
    }

    /**
     * Binds the two views right after the layout is set; every later use of webView and
     * progressBar relies on this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        progressBar = findViewById(ViewIds.progress_bar);
        webView = findViewById(ViewIds.web_view);
    }

    /**
     * Judges the web_url extra rather than the page now shown, so navigating elsewhere does not
     * change the answer. The host is lower-cased and must equal one of two domains or be a
     * subdomain of one; an empty URL or a URL without a host gives false.
     */
    @Override
    public boolean isTrustedUrl() {
        String url = getIntent().getStringExtra("web_url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return isHostOf(host, "chatapp.example") || isHostOf(host, "callapp.example");
    }

    private static boolean isHostOf(String host, String domain) {
        // Requiring a dot before the domain stops a host that only ends in the same letters, such
        // as xdomain for domain, from matching.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Falls back to the intent URL before the view has loaded anything, then normalizes whichever
     * was chosen; the share, report and browser items use it.
     */
    public final String getCurrentUrl() {
        String url = webView.getUrl();
        return normalizeUrl(TextUtils.isEmpty(url) ? webUrl : url);
    }
}
