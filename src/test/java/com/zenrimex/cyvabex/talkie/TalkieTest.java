package com.zenrimex.cyvabex.talkie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.ui.infocard.JTRelationFriendDetailsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.CloudSession;
import app.friends.ContactsTest;
import app.friends.TabFriendsSupportFragment;
import app.guide.TalkieGuideDialogFragment;
import app.media2.AudioRecorder;
import start.AppDriver;
import start.AppTestRunner;

/** Talkie: opened on a friend's card, the guide the first time, and a held talk button sends the clip to the friend. */
@RunWith(AppTestRunner.class)
public class TalkieTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void holdingTheTalkButtonSendsAVoiceClipToTheFriend() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        List<String[]> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobGot.add(new String[]{name, info}));
        assertTrue(bob.login("username", "bob", "secret2"));
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);

        // Bob's card, from the contacts tab, opens talkie; the guide shows the first time.
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);
        assertTrue("bob is a friend", AppDriver.idleUntil(() -> contacts.friends.size() == 1));
        ContactsTest.clickRow(ContactsTest.layOut(contacts.recyclerView), "Bob");
        JTRelationFriendDetailsFragment card = find(home.getSupportFragmentManager(), JTRelationFriendDetailsFragment.class);
        card.requireView().findViewById(R.id.clTalkie).performClick();
        assertTrue("the talkie screen shows its guide", AppDriver.idleUntil(() ->
                find(home.getSupportFragmentManager(), TalkieGuideDialogFragment.class) != null));
        JTTalkieSupportFragment talkie = find(home.getSupportFragmentManager(), JTTalkieSupportFragment.class);
        TalkieGuideDialogFragment guide = find(talkie.getChildFragmentManager(), TalkieGuideDialogFragment.class);
        for (int page = 0; page < 6 && guide.isAdded(); page++) {
            guide.requireView().findViewById(R.id.tvAction).performClick();
            AppDriver.idle();
        }
        assertTrue("talkie is on", AppDriver.idleUntil(() -> TalkieHelper.INSTANCE.getActive()));
        assertEquals(bob.uid(), TalkieHelper.INSTANCE.getActiveTarget().getUid());

        // Holding the talk button for two seconds records; letting go sends the clip to bob.
        View talk = talkie.requireView().findViewById(R.id.talkieTalkButton);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two seconds pass for the cloud too, which stamps messages with the machine's clock: the talkie
        // takes only messages stamped after it opened, by the device's clock, which idleFor moved on.
        Thread.sleep(2000);
        // The microphone: Robolectric's recorder writes nothing, so the clip's bytes go where the encoder would put them.
        Files.write(AudioRecorder.INSTANCE.getRecordingFile().toPath(), new byte[4000]);
        talk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue("bob receives the clip", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(n -> n[0].endsWith("DidReceiveNotification"))));
        String alice = MtcCloud.get().uidOf("username", "alice");
        JSONObject clip = new JSONObject(bobGot.stream().filter(n -> n[0].endsWith("DidReceiveNotification")).findFirst().get()[1]);
        assertEquals(alice, clip.getString("MtcImSenderUidKey"));
        assertEquals("Voice", clip.getString("MtcImInfoTypeKey"));
        JSONObject file = new JSONObject(clip.getString("MtcImInfoContentKey"));
        assertEquals(4000, file.getInt("length"));
        assertTrue("the clip links its uploaded file: " + file, !file.optString("encryptedUrl").isEmpty());

        // Bob talks back with the same clip; alice's talkie queues it to play, for bob.
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Voice", file.toString(), "{}"));
        assertTrue("alice's talkie takes bob's clip", AppDriver.idleUntil(() -> TalkieHelper.INSTANCE.getPlayingTask() != null));
        assertEquals(bob.uid(), TalkieHelper.INSTANCE.getPlayingTask().getRelation().getUid());
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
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
