package com.zenrimex.cyvabex.ui.tab.discover;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment;
import com.zenrimex.cyvabex.location.LiveLocationShareTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kids app's discover tab: live location, opened by a kid without VIP and without a parent,
 * opens the page without asking it to share automatically. (A class of its own: the app's kids
 * flag is process-wide.)
 */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.KIDS)
public class TabDiscoverKidsTest {

    @Test
    public void liveLocationWithoutVipOrParentIsNotSharedAutomatically() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("kim", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "kim", "secret1");
        // The page's arguments as it is attached, before it acts on them
        List<Bundle> opened = new ArrayList<>();
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                if (f instanceof JTLiveLocationSupportFragment) {
                    opened.add(f.getArguments() == null ? new Bundle() : new Bundle(f.getArguments()));
                }
            }
        }, true);

        LiveLocationShareTest.openFromDiscover(home);

        assertTrue("the live location page opens", opened.size() == 1);
        assertFalse(opened.get(0).containsKey("arg_kids_auto_share"));
    }
}
