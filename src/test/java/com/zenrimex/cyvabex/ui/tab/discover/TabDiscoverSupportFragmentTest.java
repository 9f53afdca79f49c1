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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment;
import com.zenrimex.cyvabex.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.friends.ContactsTest;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab (in the home bar where Google Play services are, as the device stand-in reports)
 * opens its banner's page in the app's web view, and its moments row the moments; its rows show again
 * when its view is made again.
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
        driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        // The online config carries one banner, to be opened in the app; the home screen of the app's next start shows it
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("discoverAdConfig",
                "[{\"pic_url\":\"" + Uri.fromFile(picture) + "\",\"click_link\":\"https://shop.example/offer\",\"http_open_in_webview\":true}]"));
        FragmentActivity home = (FragmentActivity) driver.follow(driver.launch());

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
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

        // Its moments row opens the moments.
        RecyclerView rows = discover.requireView().findViewById(R.id.recycler_view);
        ContactsTest.clickRow(ContactsTest.layOut(rows), home.getString(R.string.moments));
        assertTrue(find(home.getSupportFragmentManager(), MomentListSupportFragment.class) != null);
    }

    @Test
    public void theTabsRowsShowAgainWhenItsViewIsMadeAgain() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        TabDiscoverSupportFragment discover = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class);
        String moments = home.getString(R.string.moments);
        assertTrue(AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(discover.requireView().findViewById(R.id.recycler_view)), moments)));

        discover.getParentFragmentManager().beginTransaction().detach(discover).commitNow();
        AppDriver.idle();
        discover.getParentFragmentManager().beginTransaction().attach(discover).commitNow();
        RecyclerView rows = discover.requireView().findViewById(R.id.recycler_view);
        assertTrue(AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(rows), moments)));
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
