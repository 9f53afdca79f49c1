package com.zenrimex.cyvabex.ui.tab.discover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.FragmentExtKt;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover screen (the discover tab's screen; the tab itself shows only where Google Play services
 * are, which this host lacks) lists its rows and opens its banner's page in the app's web view.
 */
@RunWith(AppTestRunner.class)
public class TabDiscoverSupportFragmentTest {

    @Test
    public void bannerOpensItsPageInTheWebView() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        // The online config carries one banner, to be opened in the app
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("discoverAdConfig",
                "[{\"pic_url\":\"" + Uri.fromFile(picture) + "\",\"click_link\":\"https://shop.example/offer\",\"http_open_in_webview\":true}]"));

        FragmentExtKt.transactionWithAnimations(((MainSupportActivity) home).getHomeFragment())
                .start(TabSupportFragment.newInstance(home, MainSupportActivity.tabDiscover));
        AppDriver.idle();
        TabDiscoverSupportFragment discover = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class);
        assertTrue(discover.isVisible());
        View banner = discover.requireView().findViewById(R.id.iv_base);
        assertTrue(AppDriver.idleUntil(banner::hasOnClickListeners));

        banner.performClick();
        Intent page = driver.nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = driver.start(page);
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals("https://shop.example/offer", shadowOf(view).getLastLoadedUrl());
        Menu menu = ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_open_in_browser).isVisible());
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
