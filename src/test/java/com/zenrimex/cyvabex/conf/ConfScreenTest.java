package com.zenrimex.cyvabex.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.ContactsTest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.call.CallScreenTest;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;
import ui.conf.ConfJoinSupportFragment;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.ui.CallHelper;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.dialog.ConfMoreDialog;
import com.zenrimex.cyvabex.conf.dialog.ConfParticipantListFragment;
import com.zenrimex.cyvabex.conf.conference.ConfFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.conference2.ConferenceInfo;
import app.conference2.MemberInfo;
import app.group.ConfManager;
import account.CloudSession;
import start.AppDriver;
import start.AppTestRunner;

/** A meeting through the conference screens: alice starts it from the app, bob joins it by its number, alice ends it; a meeting with friends picked on the new-call screen rings them. */
@RunWith(AppTestRunner.class)
public class ConfScreenTest {

    private final AppDriver driver = new AppDriver();
    private final List<String[]> bobSees = new CopyOnWriteArrayList<>();
    private MtcCloud.Client bobPhone;
    private Activity home;

    @BeforeClass
    public static void backEnd() {
        CloudSession.useBackend();
    }

    @Before
    public void aliceAtHomeAndBobOnHisPhone() throws Exception {
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobSees.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        home = driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aStartedMeetingOpensItsScreenAMemberJoinsByItsNumberAndEndingItEndsItForAll() throws Exception {
        assertTrue(CallHelper.Companion.startConferenceCall(home, null, false, null, false, "", null));
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = confScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(app.res.ViewIds.fragmentContainer) instanceof ConfFragment);
        ConfInfo conf = ConfManager.getInstance().getCurrentConf();
        assertTrue(AppDriver.idleUntil(() -> conf.getNumber() != null && !conf.getNumber().isEmpty()));

        MtcCloud.actAs(bobPhone, () -> MtcConf2.Mtc_Conf2Join(conf.getNumber(), "bob", 0, "", false, ""));
        assertTrue(AppDriver.idleUntil(() -> joined(conf, bobPhone.uid())));
        assertEquals(2, conf.getParticipants().size());

        assertTrue("End has room on the window", AppDriver.hasRoom(screen.findViewById(R.id.end_call)));
        screen.findViewById(R.id.more_button).performClick();
        AppDriver.idle();
        ConfMoreDialog more = (ConfMoreDialog) screen.getSupportFragmentManager().findFragmentByTag(ConfMoreDialog.class.getName());
        more.requireView().findViewById(R.id.end_button).performClick();
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcConf2DidLeaveNotification")));
        assertNull(ConfManager.getInstance().getCurrentConf());
    }

    @Test
    public void aMeetingIsJoinedByItsNumber() throws Exception {
        MtcCloud.actAs(bobPhone, () -> MtcConf2.Mtc_Conf2Start(null, "bob", 0, "", false, ""));
        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcConf2JoinOkNotification")));
        String number = new JSONObject(bobSees.stream().filter(n -> n[0].equals("MtcConf2JoinOkNotification")).findFirst().get()[1])
                .getString("MtcConfNumberKey");

        JTNewChatFriendsSupportFragment picker = newCallScreen();
        ((BaseQuickAdapter<?, ?>) ((RecyclerView) picker.requireView().findViewById(R.id.recyclerView)).getAdapter())
                .getHeaderLayout().findViewById(R.id.join_conference).performClick();
        AppDriver.idle();
        View join = CallScreenTest.find(((FragmentActivity) home).getSupportFragmentManager(), ConfJoinSupportFragment.class).requireView();
        ((TextView) join.findViewById(R.id.inputEdit)).setText(number);
        join.findViewById(R.id.lbJoin).performClick();

        assertTrue(AppDriver.idleUntil(() -> seen(bobSees, "MtcConf2JoinedNotification")));
        // Its screen shows the overlay until the host comes; a tap on the mute box saves the choice
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = confScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        boolean muted = ConfManager.getInstance().getCurrentConf().isJoinable();
        tap(screen.findViewById(R.id.overlay_mute_check));
        assertEquals(!muted, ConfManager.getInstance().getCurrentConf().isJoinable());
    }

    @Test
    public void clearingATypedNumberAtOnceDisablesJoin() throws Exception {
        JTNewChatFriendsSupportFragment picker = newCallScreen();
        ((BaseQuickAdapter<?, ?>) ((RecyclerView) picker.requireView().findViewById(R.id.recyclerView)).getAdapter())
                .getHeaderLayout().findViewById(R.id.join_conference).performClick();
        AppDriver.idle();
        View join = CallScreenTest.find(((FragmentActivity) home).getSupportFragmentManager(), ConfJoinSupportFragment.class).requireView();
        TextView field = join.findViewById(R.id.inputEdit);
        field.setText("1234567890");
        assertTrue(join.findViewById(R.id.lbJoin).isEnabled());
        // The whole number selected and deleted in one go
        field.setText("");
        assertFalse("Join is off for an empty number", join.findViewById(R.id.lbJoin).isEnabled());
    }

    @Test
    public void aMeetingFromTheNewCallScreenRingsBothPickedFriends() throws Exception {
        AppDriver.signedUpElsewhere("carol", "pw-carol");
        List<String[]> carolSees = new CopyOnWriteArrayList<>();
        MtcCloud.Client carolPhone = MtcCloud.newClient("carol-phone", (name, cookie, info) -> carolSees.add(new String[]{name, info}));
        carolPhone.login("username", "carol", "pw-carol");
        ContactsTest.befriend("alice", "pw-alice", "bob", "pw-bob");
        ContactsTest.befriend("alice", "pw-alice", "carol", "pw-carol");

        callBothFriends();

        assertTrue(AppDriver.idleUntil(() -> invited(bobSees, bobPhone.uid()) && invited(carolSees, carolPhone.uid())));
        assertEquals(3, ConfManager.getInstance().getCurrentConf().getParticipants().size());
        assertTrue("every participant shows a name", ConfManager.getInstance().getCurrentConf().getParticipants().stream()
                .allMatch(p -> !TextUtils.isEmpty(p.getPerson().getDisplayName()) && !p.getPerson().getDisplayName().startsWith("9999_")));
    }

    @Test
    public void anInvitedFriendWhoJoinsShowsJoinedInTheParticipantSheet() throws Exception {
        AppDriver.signedUpElsewhere("carol", "pw-carol");
        ContactsTest.befriend("alice", "pw-alice", "bob", "pw-bob");
        ContactsTest.befriend("alice", "pw-alice", "carol", "pw-carol");
        callBothFriends();
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = confScreen(driver, home)) != null));
        FragmentActivity screen = (FragmentActivity) driver.start(opened[0]);
        ConfInfo conf = ConfManager.getInstance().getCurrentConf();
        assertTrue(AppDriver.idleUntil(() -> conf.getNumber() != null && !conf.getNumber().isEmpty()));

        screen.findViewById(R.id.participants).performClick();
        AppDriver.idle();
        RecyclerView rows = ((ConfParticipantListFragment) CallScreenTest.find(screen.getSupportFragmentManager(), ConfParticipantListFragment.class)).recyclerView;
        int bob = conf.getParticipants().indexOf(conf.getParticipants().stream().filter(p -> bobPhone.uid().equals(p.getPerson().getUid())).findFirst().get());
        assertEquals(home.getString(R.string.notJoined), status(rows, bob));
        MtcCloud.actAs(bobPhone, () -> MtcConf2.Mtc_Conf2Join(conf.getNumber(), "bob", 0, "", false, ""));
        assertTrue("bob shows joined", AppDriver.idleUntil(() -> status(rows, bob).isEmpty()));
    }

    @Test
    public void conferenceInfoWithAnEmptyOrDecimalMaxSenderIsStillRead() {
        ConferenceInfo info = ConferenceInfo.parse("{\"title\":\"t\",\"maxsender\":\"\",\"isMuteJoin\":1}");
        assertTrue(info.muteOnJoin);
        assertEquals(16, ConferenceInfo.parse("{\"maxsender\":\"16.0\"}").maxSender);
    }

    @Test
    public void aLoudSampleMarksAMemberWithoutTheFocusBitAsSpeaking() {
        MemberInfo member = new MemberInfo("bob");
        member.updateVolume(20);
        member.updateVolume(80);
        assertTrue(member.isSpeaking());
    }

    /** A finger's tap on the middle of the view, through its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** On the new-call screen, picks both friends and starts a voice meeting with them. */
    private void callBothFriends() throws InterruptedException {
        JTNewChatFriendsSupportFragment picker = newCallScreen();
        RecyclerView friends = picker.requireView().findViewById(R.id.recyclerView);
        assertTrue(AppDriver.idleUntil(() -> ((BaseQuickAdapter<?, ?>) friends.getAdapter()).getData().size() == 2));
        for (int row = 1; row <= 2; row++) {
            friends.scrollToPosition(row);
            AppDriver.idle();
            ContactsTest.layOut(friends).findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        picker.requireView().findViewById(R.id.image_voice_call).performClick();
    }

    private static String status(RecyclerView rows, int row) {
        return ((TextView) ContactsTest.layOut(rows).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.statusView)).getText().toString();
    }

    private JTNewChatFriendsSupportFragment newCallScreen() {
        JTNewChatFriendsSupportFragment.Companion.launch(((MainSupportActivity) home).getHomeFragment(), JTNewChatFriendsSupportFragment.FLAG_TYPE_CONF);
        AppDriver.idle();
        return (JTNewChatFriendsSupportFragment) CallScreenTest.find(((FragmentActivity) home).getSupportFragmentManager(), JTNewChatFriendsSupportFragment.class);
    }

    static boolean joined(ConfInfo conf, String uid) {
        return conf.getParticipants().stream().anyMatch(p -> uid.equals(p.getPerson().getUid()) && p.isJoined());
    }

    static Intent confScreen(AppDriver driver, Activity from) {
        for (Intent next = driver.nextStarted(from); next != null; next = driver.nextStarted(from)) {
            if (next.getComponent().getClassName().startsWith(ConfActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The group's notice of a started meeting that names uid among its candidates reached this phone. */
    static boolean invited(List<String[]> notifications, String uid) {
        return notifications.stream().anyMatch(n -> n[1].contains("\"MtcImInfoTypeKey\":\"Conf\"") && n[1].contains(uid));
    }

    static boolean seen(List<String[]> notifications, String name) {
        return notifications.stream().anyMatch(notification -> notification[0].equals(name));
    }
}
