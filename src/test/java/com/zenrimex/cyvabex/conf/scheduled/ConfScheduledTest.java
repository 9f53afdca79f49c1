package com.zenrimex.cyvabex.conf.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcIm;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppDriver;
import start.AppTestRunner;

/**
 * Scheduled meetings: alice schedules one from the new-chat screen and it shows on its page and in her scheduled
 * list; bob reserves one and invites her by message, and his shows in her list as well.
 */
@RunWith(AppTestRunner.class)
public class ConfScheduledTest {

    @Test
    public void aScheduledMeetingIsListedAndAnInvitationListsTheInvitersMeeting() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        List<String[]> bobSees = new CopyOnWriteArrayList<>();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobSees.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        MainSupportActivity home = (MainSupportActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");

        JTNewChatFriendsSupportFragment.Companion.launch(home.getHomeFragment(), JTNewChatFriendsSupportFragment.FLAG_TYPE_CONF);
        AppDriver.idle();
        RecyclerView friends = find(home.getSupportFragmentManager(), JTNewChatFriendsSupportFragment.class).requireView()
                .findViewById(R.id.recyclerView);
        View row = ((BaseQuickAdapter<?, ?>) friends.getAdapter()).getHeaderLayout().findViewById(R.id.scheduled_conference);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AppDriver.idle();
        ConfScheduledSupportFragment schedule = find(home.getSupportFragmentManager(), ConfScheduledSupportFragment.class);
        String title = schedule.subjectText.getText().toString();
        schedule.toolbar.getMenu().performIdentifierAction(R.id.action_confirm, 0);
        assertTrue("the meeting's page opens",
                AppDriver.idleUntil(() -> find(home.getSupportFragmentManager(), ConfScheduledInfoSupportFragment.class) != null));
        ConfScheduledInfoSupportFragment info = find(home.getSupportFragmentManager(), ConfScheduledInfoSupportFragment.class);
        assertEquals(title, info.nameText.getText().toString());
        String number = info.scheduledLog.getConfNumberValue();
        assertFalse("the reservation has a number", number == null || number.isEmpty());

        long start = System.currentTimeMillis() + 3_600_000L;
        String bobUid = bobPhone.uid();
        String plan = new JSONObject().put("title", "Bob's plan").put("startTime", String.valueOf(start))
                .put("keepDuration", 30).put("createUserIdentity", bobUid).toString();
        MtcCloud.actAs(bobPhone, () -> MtcConf2.Mtc_Conf2Reserve(7, plan));
        assertTrue(AppDriver.idleUntil(() -> bobSees.stream().anyMatch(n -> n[0].equals("MtcConf2ReserveOkNotification"))));
        JSONObject reserved = new JSONObject(bobSees.stream().filter(n -> n[0].equals("MtcConf2ReserveOkNotification"))
                .findFirst().get()[1]);
        String invite = new JSONObject().put("MtcImDisplayNameKey", "bob").put("MtcImUserDataKey", new JSONObject()
                .put("infoType", "ConfSchedule").put("uuid", reserved.getString("confUuid"))
                .put("confNumber", reserved.getString("confId")).put("title", "Bob's plan").put("chairmanUid", bobUid)
                .put("chairmanName", "bob").put("startTime", start).put("duration", 30).toString()).toString();
        String alice = MtcCloud.get().uidOf("username", "alice");
        MtcCloud.actAs(bobPhone, () -> MtcIm.Mtc_ImSendText(0, alice, "bob invites you", invite));

        home.getHomeFragment().start(new ConfScheduledListSupportFragment());
        AppDriver.idle();
        View list = find(home.getSupportFragmentManager(), ConfScheduledListSupportFragment.class).requireView();
        assertTrue("alice's meeting is listed", AppDriver.idleUntil(() -> shows(list, title)));
        assertTrue("the meeting bob invited her to is listed", AppDriver.idleUntil(() -> shows(list, "Bob's plan")));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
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
