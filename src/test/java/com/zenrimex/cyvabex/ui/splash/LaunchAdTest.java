package com.zenrimex.cyvabex.ui.splash;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back from a long stay in the background, the launch ad is asked for; with no ad to fill it, home goes on. */
@RunWith(AppTestRunner.class)
public class LaunchAdTest {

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
    }
}
