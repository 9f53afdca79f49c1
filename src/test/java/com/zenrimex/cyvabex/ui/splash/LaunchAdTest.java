package com.zenrimex.cyvabex.ui.splash;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tradplus.ads.open.nativead.TPNative;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.ui.settings.BlacklistNavFragment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Back from a long stay in the background, the launch ad is asked for: every launch tier asks its ad source; with no
 * ad to fill it, home goes on. A tab of the home screen asks its native ad tiers when the config turns them on.
 * The launcher passes on to home only a screen that the app's own routes through it name.
 */
@RunWith(AppTestRunner.class)
public class LaunchAdTest {

    /** The config server turns the tabs' native ads on; the app reads it once, when a tab first shows. */
    @Before
    public void tabAdsOn() {
        FirebaseRemoteConfig.setServerValue("showTabNativeAds", "true");
    }

    @Test
    public void homeTabAsksItsNativeAdTiers() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        assertTrue(AdLoader.requests + " " + TPNative.requests, AppDriver.idleUntil(() -> TPNative.requests.contains("tab-tp")
                && AdLoader.requests.containsAll(Arrays.asList("tab-high-ecpm", "tab-medium-ecpm", "tab-all-prices"))));
    }

    @Test
    public void launchAdWithNoFillReturnsToHome() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");

        AtomicBoolean done = new AtomicBoolean();
        SplashActivity.requestLaunchAd(home, true, "background").subscribe(shown -> done.set(shown));
        AppDriver.idle();
        ShadowActivity.IntentForResult ad = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), ad.intent.getComponent().getClassName());
        Activity splash = driver.start(ad.intent);
        assertTrue(AppDriver.idleUntil(splash::isFinishing));
        shadowOf(home).receiveResult(ad.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        AppDriver.idle();
        assertTrue(done.get());
        assertTrue(AdLoader.requests.toString(), AdLoader.requests.containsAll(Arrays.asList("launch-tier-1",
                "launch-tier-2", "launch-high-ecpm", "launch-medium-ecpm", "launch-all-prices")));
        assertTrue(TPNative.requests.toString(), TPNative.requests.contains("launch-tp"));
    }

    @Test
    public void launcherPassesOnOnlyTheScreensOfTheAppsRoutes() throws Exception {
        AppDriver driver = new AppDriver();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity chat = driver.start(new Intent(launch).putExtra("arg_nav_class", ChatSupportFragment.class));
        assertTrue(AppDriver.idleUntil(chat::isFinishing));
        assertEquals(ChatSupportFragment.class, driver.nextStarted(chat).getSerializableExtra("arg_nav_class"));
        Activity other = driver.start(new Intent(launch).putExtra("arg_nav_class", BlacklistNavFragment.class));
        assertTrue(AppDriver.idleUntil(other::isFinishing));
        assertFalse(driver.nextStarted(other).hasExtra("arg_nav_class"));
    }
}
