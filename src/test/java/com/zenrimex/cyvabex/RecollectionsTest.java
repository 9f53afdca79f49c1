package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.call.ladder.MediaFiles;
import app.message.MainRealmHolder;
import app.message.RecollectionGroup;
import app.message.RecollectionItem;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice clip saved from a call with bob shows in the me tab's recollections, under bob, and opens in the pager. */
@RunWith(AppTestRunner.class)
public class RecollectionsTest {

    @Test
    public void aSavedClipIsListedUnderItsContactAndOpensInThePager() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
        String bob = MtcCloud.get().uidOf("username", "bob");

        // As the call saves a voice recording when it stops (JTCall.stopVoiceRecord)
        String clip = MediaFiles.newVoicePath(home);
        assertTrue(new File(clip).createNewFile());
        MediaFiles.enqueueFavorite(bob, "voice", clip, null, "bob");
        assertTrue(AppDriver.idleUntil(() -> MainRealmHolder.obtainMainRealm().where(RecollectionGroup.class).count() == 1));

        // Me tab, then its recollections card: one group, bob's
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        UserCenterNavFragment centre = find(home, UserCenterNavFragment.class);
        FragmentNavUserCenterBinding centreViews = DataBindingUtil.getBinding(centre.requireView());
        centreViews.cvMemory.performClick();
        FragmentActivity groups = (FragmentActivity) startNext(driver, home, RecollectionListActivity.class);
        RecyclerView groupRows = laidOut(find(groups, RecollectionListFragment.class).requireView().findViewById(R.id.rv));
        assertEquals(1, groupRows.getAdapter().getItemCount());

        // The group opens bob's items; the clip opens the pager on it
        groupRows.getChildAt(0).findViewById(R.id.iv).performClick();
        FragmentActivity items = (FragmentActivity) startNext(driver, groups, RecollectionListActivity.class);
        RecyclerView itemRows = laidOut(find(items, RecollectionListFragment.class).requireView().findViewById(R.id.rv));
        assertEquals(1, itemRows.getAdapter().getItemCount());
        itemRows.getChildAt(0).findViewById(R.id.iv).performClick();
        FragmentActivity pager = (FragmentActivity) startNext(driver, items, RecollectionPagerActivity.class);
        ViewPager pages = find(pager, RecollectionPagerFragment.class).requireView().findViewById(R.id.view_pager);
        assertEquals(1, pages.getAdapter().getCount());
        assertNotNull(pages.findViewWithTag(clip));
        // The opening page plays its clip on the playback screen
        Intent playback = driver.nextStarted(pager);
        assertNotNull("the clip plays", playback);
        assertEquals(clip, playback.getStringExtra("extra_video_path"));
        assertFalse(driver.start(playback).isFinishing());
    }

    @Test
    public void thePagerOnAContactWithNothingSavedOpensWithNoPages() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
        String bob = MtcCloud.get().uidOf("username", "bob");

        RecollectionPagerActivity.start(home, bob, 0);
        FragmentActivity pager = (FragmentActivity) startNext(driver, home, RecollectionPagerActivity.class);
        afterASecond();
        ViewPager pages = find(pager, RecollectionPagerFragment.class).requireView().findViewById(R.id.view_pager);
        assertEquals(0, pages.getAdapter().getCount());
        assertFalse(pager.isFinishing());
    }

    @Test
    public void aPhotoRowReboundAsAVoiceRowShowsNoPhoto() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
        String bob = MtcCloud.get().uidOf("username", "bob");

        // A doodle (an image) and a voice clip saved from calls with bob
        File doodle = new File(home.getCacheDir(), "doodle.png");
        try (FileOutputStream out = new FileOutputStream(doodle)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaFiles.enqueueFavorite(bob, "doodle", doodle.getPath(), null, "bob");
        String clip = MediaFiles.newVoicePath(home);
        assertTrue(new File(clip).createNewFile());
        MediaFiles.enqueueFavorite(bob, "voice", clip, null, "bob");
        assertTrue(AppDriver.idleUntil(() -> MainRealmHolder.obtainMainRealm().where(RecollectionItem.class).count() == 2));

        RecollectionListActivity.start(home, bob, "bob");
        FragmentActivity items = (FragmentActivity) startNext(driver, home, RecollectionListActivity.class);
        RecollectionListFragment list = find(items, RecollectionListFragment.class);
        RecyclerView rows = laidOut(list.requireView().findViewById(R.id.rv));
        int photo = "doodle".equals(list.mPageList.get(0).getType()) ? 0 : 1;
        RecollectionListFragment.ItemViewHolder row = (RecollectionListFragment.ItemViewHolder) rows.findViewHolderForAdapterPosition(photo);
        assertTrue("the doodle shows", AppDriver.idleUntil(() -> row.imageView.getDrawable() != null));

        // As when the list scrolls and the row comes back for the clip
        rows.getAdapter().onBindViewHolder(row, 1 - photo);
        afterASecond();
        assertNull(row.imageView.getDrawable());
    }

    private static Activity startNext(AppDriver driver, Activity from, Class<?> expected) throws Exception {
        Intent next = driver.nextStarted(from);
        assertNotNull(expected.getSimpleName() + " starts", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return driver.start(next);
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static void afterASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
