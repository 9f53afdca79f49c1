package com.zenrimex.cyvabex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import account.CloudSession;
import app.friends.ContactsTest;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.google.android.gms.maps.model.Marker;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseFragmentTest;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.conf.view.SheetBehavior;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppDriver;
import start.AppTestRunner;

/** Location messages: a place picked in the chat's more panel reaches the friend; a received one shows in the chat and opens. */
@RunWith(AppTestRunner.class)
public class LocationMessageTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aReceivedLocationOpensAndAPickedOneReachesTheFriend() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        String alice = MtcCloud.get().uidOf("username", "alice");

        // Bob sends a place; alice opens the chat from the chats tab: it shows the place.
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Location",
                "{\"name\":\"Louvre\",\"address\":\"Rue de Rivoli\",\"latitude\":48.8606,\"longitude\":2.3376}", "{}"));
        ChatSupportFragment chat = openChatFromChatsTab(driver, home);
        RecyclerView messages = chat.getBinding12().messageList;
        assertTrue("the chat shows bob's place", AppDriver.idleUntil(() -> locationRow(messages) != null));
        locationRow(messages).findViewById(R.id.content).performClick();
        assertTrue("tapping the place opens it", AppDriver.idleUntil(() -> shows(home.getSupportFragmentManager(), JTIMLocationPreviewSupportFragment.class)));
        home.onBackPressed();
        AppDriver.idle();

        // The more panel's location picks where the device is, and the share button sends it to bob.
        shareTheDevicesPlace(home, openPicker(home, chat), bobGot);
    }

    @Test
    public void aRetryAfterNoFixLocatesAgainAndOffersTheNewFix() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        String alice = MtcCloud.get().uidOf("username", "alice");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "hi", "{}"));
        LocationPickerFragment picker = openPicker(home, openChatFromChatsTab(driver, home));

        // The device gives no fix in time: the picker offers a retry, and the retry locates again.
        assertTrue("the picker offers a retry", AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return picker.requireView().findViewById(R.id.jtimTvRetry) != null;
        }));
        picker.requireView().findViewById(R.id.jtimTvRetry).performClick();
        shareTheDevicesPlace(home, picker, bobGot);
    }

    /** A place's page whose view is made again (as on coming back to it) opens its sheet and shows the place again. */
    @Test
    public void aPlacesPageMadeAgainShowsItsSheetAndPlaceAgain() {
        BaseFragmentTest.Host host = Robolectric.buildActivity(BaseFragmentTest.Host.class).setup().get();
        JTIMLocationPreviewSupportFragment page = new JTIMLocationPreviewSupportFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_data", new JTIMLocationData("Louvre", "Rue de Rivoli", 48.8606, 2.3376));
        page.setArguments(args);
        host.getSupportDelegate().loadRootFragment(((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0).getId(), page);
        AppDriver.idle();
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        AppDriver.idle();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        AppDriver.idle();
        assertEquals(SheetBehavior.STATE_EXPANDED, SheetBehavior.from(page.requireView().findViewById(R.id.sheetView)).state);
        ViewGroup map = (ViewGroup) page.getChildFragmentManager().findFragmentById(R.id.my_location_map_fragment).requireView();
        assertTrue("the map shows the place's marker", map.getChildCount() == 1 && map.getChildAt(0).getTag() instanceof Marker);
    }

    /** Alice taps the chat at the top of the chats tab; the home screen opens it. */
    private static ChatSupportFragment openChatFromChatsTab(AppDriver driver, FragmentActivity home) throws Exception {
        RecyclerView chats = ContactsTest.find(home.getSupportFragmentManager(), TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the chats tab lists bob's chat", AppDriver.idleUntil(() -> ContactsTest.layOut(chats).getChildCount() > 0));
        chats.getChildAt(0).performClick();
        AppDriver.idle();
        Intent open = driver.nextStarted(home);
        ((MainSupportActivity) home).onNewIntent(open);
        AppDriver.idle();
        return ContactsTest.find(home.getSupportFragmentManager(), ChatSupportFragment.class);
    }

    /** The more panel's location row opens the picker. */
    private static LocationPickerFragment openPicker(FragmentActivity home, ChatSupportFragment chat) throws Exception {
        chat.getBinding12().bottomActionPanel.findViewById(R.id.action_more).performClick();
        AppDriver.idle();
        RecyclerView more = chat.getBinding12().bottomActionPanel.findViewById(R.id.more);
        ContactsTest.clickRow(ContactsTest.layOut(more), home.getString(R.string.location));
        assertTrue("the picker opens", AppDriver.idleUntil(() -> shows(home.getSupportFragmentManager(), LocationPickerFragment.class)));
        return ContactsTest.find(home.getSupportFragmentManager(), LocationPickerFragment.class);
    }

    /** The device reports where it is; the picker offers the place, and its share button sends it to bob. */
    private static void shareTheDevicesPlace(FragmentActivity home, LocationPickerFragment picker, List<String> bobGot) throws Exception {
        LocationManager locations = home.getSystemService(LocationManager.class);
        assertTrue("the picker offers the place", AppDriver.idleUntil(() -> {
            shadowOf(locations).simulateLocation(fix(52.52, 13.405));
            return picker.requireView().findViewById(R.id.jtimBtnShare) != null;
        }));
        picker.requireView().findViewById(R.id.jtimBtnShare).performClick();
        assertTrue("bob receives alice's place", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("52.52"))));
    }

    /** A position that the device's GPS reports now. */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private static boolean shows(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible() || shows(fragment.getChildFragmentManager(), type)) {
                return true;
            }
        }
        return false;
    }

    private static View locationRow(RecyclerView messages) {
        for (int i = 0; i < ContactsTest.layOut(messages).getChildCount(); i++) {
            View row = messages.getChildAt(i);
            if (row.getTag() instanceof CallLog log && "Location".equals(log.getInfoType())) {
                return row;
            }
        }
        return null;
    }
}
