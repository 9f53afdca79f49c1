package com.zenrimex.cyvabex.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.CallHelper;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.call.main.CallMainFragment;
import com.zenrimex.cyvabex.model.Person;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.calls.TabCallsSupportFragment;
import app.message.RealmHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import app.calllog2.CallConversation;
import io.realm.Realm;
import io.realm.Sort;
import call.incoming.CallIncomingFragment;
import app.group.CallController;
import account.CloudSession;
import start.AppDriver;
import start.AppTestRunner;

/** A 1:1 call through the call screens: placed from the app, answered by the peer, talked and hung up. */
@RunWith(AppTestRunner.class)
public class CallScreenTest {

    private final AppDriver driver = new AppDriver();
    private final List<String[]> bobSees = new CopyOnWriteArrayList<>();
    private MtcCloud.Client bobPhone;
    private Activity home;

    /** Alice signs in on this device and is at home; bob is signed in on his phone. */
    @Before
    public void aliceAtHomeAndBobOnHisPhone() throws Exception {
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobSees.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        home = driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void anOutgoingCallOpensTheCallScreenTalksEndsAndIsListed() throws Exception {
        FragmentActivity screen = placeCallToBob();
        CallMainFragment main = (CallMainFragment) screen.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer);
        assertNotNull(main);

        JTCall call = CallController.getInstance().getCurrentCall();
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcCallIncomingNotification")));
        int bobsLeg = first(bobSees, "MtcCallIncomingNotification").getInt("MtcCallIdKey");
        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_CallAnswer(bobsLeg, false));
        assertTrue(AppDriver.idleUntil(() -> call.getCallState() == CallController.STATE_TALKING));
        assertEquals("bob", ((TextView) main.requireView().findViewById(R.id.name)).getText().toString());
        TextView timer = main.requireView().findViewById(R.id.callTimer);
        assertTrue(AppDriver.idleUntil(() -> timer.getText().toString().matches("\\d\\d:\\d\\d")));

        assertTrue("hang up and the timer have room on the window",
                AppDriver.hasRoom(main.requireView().findViewById(R.id.hangup_button)) && AppDriver.hasRoom(timer));
        assertEquals(main.getString(R.string.mute), main.muteLabel.getText().toString());
        main.requireView().findViewById(R.id.hangup_button).performClick();
        assertTrue(AppDriver.idleUntil(screen::isFinishing));
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcCallTermedNotification")));

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabContacts);
        AppDriver.idle();
        RecyclerView calls = find(((FragmentActivity) home).getSupportFragmentManager(), TabCallsSupportFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        calls.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        calls.layout(0, 0, 1080, 1920);
        assertEquals(1, calls.getAdapter().getItemCount());
        assertEquals("bob", ((TextView) calls.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void anIncomingCallOpensTheIncomingScreenAndAnsweringTalks() throws Exception {
        String alice = MtcCloud.get().uidOf("username", "alice");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_Call(alice, false, "{\"call_type_key\":2}"));
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = callScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer);
        assertTrue(shown instanceof CallIncomingFragment);

        JTCall call = CallController.getInstance().getCurrentCall();
        assertEquals(5, call.getCallState());

        CallIncomingSlideView slide = screen.findViewById(R.id.slide_view);
        slide(slide.confirmBtn, slide.getWidth());
        assertTrue(AppDriver.idleUntil(() -> call.getCallState() == CallController.STATE_TALKING));
        assertTrue(AppDriver.idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer) instanceof CallMainFragment));
        CallMainFragment main = (CallMainFragment) screen.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer);
        main.muteButton.performClick();
        assertTrue(call.isMuted());

        main.requireView().findViewById(R.id.hangup_button).performClick();
        assertTrue(AppDriver.idleUntil(screen::isFinishing));
    }

    @Test
    public void anIncomingCallEndsWhenTheMicrophoneIsDenied() throws Exception {
        String alice = MtcCloud.get().uidOf("username", "alice");

        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_Call(alice, false, "{\"call_type_key\":2}"));
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = callScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(AppDriver.idleUntil(screen::isFinishing));
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcCallTermedNotification")));
        assertTrue(first(bobSees, "MtcCallTermedNotification").toString().contains("-211"));
    }

    @Test
    public void aCallHungUpWhileRingingIsLoggedAsNotConnectedAndATalkedOneAsTalked() throws Exception {
        FragmentActivity ringing = placeCallToBob();
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcCallIncomingNotification")));
        ringing.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer).requireView().findViewById(R.id.hangup_button).performClick();
        assertTrue(AppDriver.idleUntil(ringing::isFinishing));
        bobSees.clear();

        FragmentActivity talking = placeCallToBob();
        JTCall call = CallController.getInstance().getCurrentCall();
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcCallIncomingNotification")));
        int bobsLeg = first(bobSees, "MtcCallIncomingNotification").getInt("MtcCallIdKey");
        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_CallAnswer(bobsLeg, false));
        assertTrue(AppDriver.idleUntil(() -> call.getCallState() == CallController.STATE_TALKING));
        talking.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer).requireView().findViewById(R.id.hangup_button).performClick();
        assertTrue(AppDriver.idleUntil(talking::isFinishing));

        try (Realm realm = RealmHelper.getRealm()) {
            List<CallLog> logs = realm.where(CallLog.class).equalTo("uid", bobPhone.uid()).sort("timestamp", Sort.ASCENDING).findAll();
            assertEquals(2, logs.size());
            assertEquals(2, logs.get(0).getState());
            assertEquals(1, logs.get(1).getState());
        }
    }

    @Test
    public void callsDeclinedFromTwoPeersAreBothLogged() throws Exception {
        AppDriver.signedUpElsewhere("carol", "pw-carol");
        MtcCloud.Client carolPhone = MtcCloud.newClient("carol-phone", (name, cookie, info) -> { });
        carolPhone.login("username", "carol", "pw-carol");
        String alice = MtcCloud.get().uidOf("username", "alice");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        for (MtcCloud.Client peer : new MtcCloud.Client[]{bobPhone, carolPhone}) {
            MtcCloud.actAs(peer, () -> MtcCall.Mtc_Call(alice, false, "{\"call_type_key\":2}"));
            Intent[] opened = new Intent[1];
            assertTrue(AppDriver.idleUntil(() -> (opened[0] = callScreen(driver, home)) != null));
            FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
            CallIncomingSlideView slide = screen.findViewById(R.id.slide_view);
            slide(slide.cancelBtn, -slide.getWidth());
            assertTrue(AppDriver.idleUntil(screen::isFinishing));
        }
        try (Realm realm = RealmHelper.getRealm()) {
            assertEquals(2, realm.where(CallConversation.class).findAll().size());
        }
    }

    @Test
    public void aDragCancelledMidwayBringsDeclineBack() throws Exception {
        String alice = MtcCloud.get().uidOf("username", "alice");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_Call(alice, false, "{\"call_type_key\":2}"));
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = callScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        CallIncomingSlideView slide = screen.findViewById(R.id.slide_view);

        // The answer drag is cut off halfway, as when the window loses focus
        long now = SystemClock.uptimeMillis();
        slide.confirmBtn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slide.confirmBtn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slide.getWidth() / 2, 0, 0));
        slide.confirmBtn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, slide.getWidth() / 2, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, slide.cancelBtn.getVisibility());
        slide(slide.cancelBtn, -slide.getWidth());
        assertTrue(AppDriver.idleUntil(screen::isFinishing));
    }

    /** Slides a button of the incoming call's slide view by dx, as a finger does. */
    public static void slide(View button, int dx) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, 0, 0));
        AppDriver.idle();
    }

    /** Places a voice call to bob from home as the chat's call button does; its call screen, started. */
    private FragmentActivity placeCallToBob() throws Exception {
        CallHelper.Companion.startCall(home, Person.create(null, bobPhone.uid(), "bob"), false, "im_button");
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = callScreen(driver, home)) != null));
        return (FragmentActivity) driver.start(opened[0]);
    }

    /** The call screen that the app started last, skipping the screens started before it; null when none. */
    public static Intent callScreen(AppDriver driver, Activity from) {
        for (Intent next = driver.nextStarted(from); next != null; next = driver.nextStarted(from)) {
            if (next.getComponent().getClassName().startsWith(CallActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    public static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean seen(List<String[]> notifications, String name) {
        return notifications.stream().anyMatch(notification -> notification[0].equals(name));
    }

    static JSONObject first(List<String[]> notifications, String name) throws Exception {
        for (String[] notification : notifications) {
            if (notification[0].equals(name)) {
                return new JSONObject(notification[1]);
            }
        }
        return null;
    }
}
