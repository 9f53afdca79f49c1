package com.zenrimex.cyvabex.im;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.google.android.material.navigation.NavigationBarView;
import app.group.MessageSender;
import app.message.RealmHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledSupportFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationFriendDetailsFragment;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.CloudSession;
import app.friends.ContactsTest;
import app.friends.TabFriendsSupportFragment;
import app.group2.GroupSync;
import app.message.MainRealmHolder;
import app.media2.AudioRecorder;
import io.realm.Realm;
import jd.TimestampSync;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chats: a message from a friend shows in the chats tab and notifies; its chat opens from there, lays out a location, a
 * chat history (whose tap opens it), a sticker and a doodle, and a reply reaches the friend and heads the chats row; a chat
 * left and opened again takes new messages; a message recalled on either side shows as recalled. Holding the voice button
 * records: a release sends a voice message to the friend, a release in the cancel zone sends nothing. The pick screen tints
 * its Done.
 */
@RunWith(AppTestRunner.class)
public class ChatSupportFragmentTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aReceivedMessageNotifiesAndListsAndTheChatSendsAReply() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        List<String[]> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobGot.add(new String[]{name, info}));
        bob.login("username", "bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        assertEquals(MainSupportActivity.class, home.getClass());
        String alice = MtcCloud.get().uidOf("username", "alice");

        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "hi alice", "{}"));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("a notification is posted", AppDriver.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        assertEquals("the notification names bob as the sender", "bob: bob",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        NavigationBarView tabs = home.findViewById(R.id.navigationBar);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            int item = tabs.getMenu().getItem(i).getItemId();
            if (TabSupportFragment.getFragmentClass(home, item) == TabChatsSupportFragment.class) {
                tabs.setSelectedItemId(item);
            }
        }
        AppDriver.idle();
        RecyclerView chats = find(home, TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the chats tab lists the message", AppDriver.idleUntil(() -> shows(chats, "hi alice")));
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        Intent open = driver.nextStarted(home);
        ((MainSupportActivity) home).onNewIntent(open);
        AppDriver.idle();

        ChatSupportFragment chat = find(home, ChatSupportFragment.class);
        assertTrue("the chat shows the message", AppDriver.idleUntil(() -> shows(chat.getBinding12().messageList, "hi alice")));
        assertTrue("opening the chat takes its notification away", AppDriver.idleUntil(() -> shadowOf(notifications).getAllNotifications().isEmpty()));
        String history = new JSONObject().put("chatList", new JSONArray().put(new JSONObject().put("MtcImSenderUidKey", "bob")
                .put("MtcImDisplayNameKey", "bob").put("MtcImTimeKey", 1L).put("MtcImMsgTypeKey", "IM_MSG_TEXT").put("MtcImTextKey", "old news"))).toString();
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Location", MessageSender.locationToJson(1.5, 2.5, "Harbour", "Quay 1"), "{}"));
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "ChatHistory", history, "{}"));
        RecyclerView messages = chat.getBinding12().messageList;
        assertTrue("the chat lays out a location and a chat history", AppDriver.idleUntil(() -> shows(messages, "Harbour") && shows(messages, "old news")));
        ((View) shown(messages, "old news").getParent()).performClick();
        FragmentManager manager = ((FragmentActivity) home).getSupportFragmentManager();
        assertTrue("tapping the history row opens its messages", AppDriver.idleUntil(() -> find(manager, ChatHistoryFragment.class) != null
                && shows(find(manager, ChatHistoryFragment.class).requireView(), "old news")));
        home.onBackPressed();
        AppDriver.idle();
        String sticker = new JSONObject().put("MtcImUserDataKey", new JSONObject().put("infoType", "Sticker")
                .put("fileName", "sticker_cry.png").toString()).toString();
        String doodle = new JSONObject().put("MtcImUserDataKey", new JSONObject().put("encryptedUrl", "files/doodle.json")
                .put("size", 240).toString()).toString();
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Sticker", "[cry]", sticker));
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Doodle", "", doodle));
        assertTrue("the chat shows a sticker and a doodle", AppDriver.idleUntil(() -> hasRoom(messages, R.id.stickerAnimation)
                && hasRoom(messages, R.id.stickerImage)));
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "after the doodle", "{}"));
        assertTrue("a later text still arrives", AppDriver.idleUntil(() -> shows(messages, "after the doodle")));
        // A photo from bob opens full screen from its row, and the viewer's close button closes it.
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Photo", "{\"encryptedUrl\":\"files/beach.jpg\",\"width\":40,\"height\":30}", "{}"));
        assertTrue("the chat shows the photo", AppDriver.idleUntil(() -> photoRow(messages) != null));
        photoRow(messages).findViewById(R.id.content).performClick();
        FragmentManager viewers = chat.getChildFragmentManager();
        assertTrue("the photo opens full screen with a close button", AppDriver.idleUntil(() -> viewers.findFragmentByTag("image_viewer") != null
                && AppDriver.hasRoom(viewers.findFragmentByTag("image_viewer").requireView().findViewById(R.id.iv_close))));
        viewers.findFragmentByTag("image_viewer").requireView().findViewById(R.id.iv_close).performClick();
        assertTrue("close closes the viewer", AppDriver.idleUntil(() -> viewers.findFragmentByTag("image_viewer") == null));

        // The app's clock is the server's time that it read at sign-in, run on by SystemClock, which under Robolectric stands
        // still unless a test moves it: it moves by the time that has passed, as a device's does.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - TimestampSync.INSTANCE.getServerTime2())));
        BottomActionPanel panel = chat.getBinding12().bottomActionPanel;
        panel.getEditText().setText("hello bob");
        panel.findViewById(R.id.action_send).performClick();
        assertTrue("bob receives the reply", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(n -> n[0].endsWith("DidReceiveNotification"))));
        JSONObject got = new JSONObject(bobGot.stream().filter(n -> n[0].endsWith("DidReceiveNotification")).findFirst().get()[1]);
        assertEquals(alice, got.getString("MtcImSenderUidKey"));
        assertTrue(got.toString(), got.toString().contains("hello bob"));
        assertTrue("the chat shows the reply", AppDriver.idleUntil(() -> shows(chat.getBinding12().messageList, "hello bob")));

        panel.findViewById(R.id.action_more).performClick();
        AppDriver.idle();
        RecyclerView more = panel.findViewById(R.id.more);
        more.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("the more panel schedules a meeting with bob", AppDriver.idleUntil(() -> find(manager, ConfScheduledSupportFragment.class) != null));

        home.onBackPressed();
        AppDriver.idle();
        home.onBackPressed();
        assertTrue("the chats row shows alice's own last reply", AppDriver.idleUntil(() -> shows(chats, "hello bob")));
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "still there?", "{}"));
        assertTrue("the chats row shows bob's next message", AppDriver.idleUntil(() -> shows(chats, "still there?")));
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        ((MainSupportActivity) home).onNewIntent(driver.nextStarted(home));
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "here again", "{}"));
        assertTrue("the reopened chat shows a new message",
                AppDriver.idleUntil(() -> shows(find(home, ChatSupportFragment.class).getBinding12().messageList, "here again")));
        RecyclerView reopened = find(home, ChatSupportFragment.class).getBinding12().messageList;

        // Unsend (the message menu's Recall, confirmed) of alice's reply, and bob's recall of his message, turn both into the
        // recalled notice.
        View reply = shown(reopened, "hello bob");
        find(home, ChatSupportFragment.class).onPopupItemClick((CallLog) reopened.findContainingItemView(reply).getTag(), 5);
        AppDriver.idle();
        assertTrue("Unsend asks first", tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Recall"));
        String recall = recallOf("here again");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "Recall", recall, "{}"));
        assertTrue("both messages show as recalled", AppDriver.idleUntil(() -> shows(reopened, "You recalled a message")
                && shows(reopened, "bob recalled a message") && !shows(reopened, "hello bob") && !shows(reopened, "here again")));
        assertTrue("bob's side is told of the recall", bobGot.stream().anyMatch(n -> n[1].contains("\"MtcImInfoTypeKey\":\"Recall\"")));

    }

    /** Taps the shown text in the window that is the word. */
    private static boolean tap(View view, String word) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(word) && view.isShown()) {
            view.performClick();
            AppDriver.idle();
            return true;
        }
        if (view instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A recall of the message that alice's device keeps with this text: the ids that a recall names. */
    private static String recallOf(String text) throws Exception {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog log = realm.where(CallLog.class).equalTo("content", text).findFirst();
            return new JSONObject().put("MtcImImdnIdKey", log.getImdnId()).put("MtcImMsgIdKey", log.getMsgId()).toString();
        }
    }

    /** The chat's row of a photo, or null. */
    private static View photoRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof CallLog log && "Photo".equals(log.getType())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A view with the id, in the view, that a person sees whole. */
    private static boolean hasRoom(View view, int id) {
        if (view.getId() == id && AppDriver.hasRoom(view)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasRoom(group.getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void holdingTheVoiceButtonSendsAVoiceMessageUnlessReleasedInTheCancelZone() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        openChatFromContacts(home);
        View voice = find(home, ChatSupportFragment.class).getBinding12().bottomActionPanel.findViewById(R.id.action_voice);

        // Held, dragged up into the cancel zone and let go: the recording is thrown away.
        holdForTwoSeconds(voice);
        File cancelled = AudioRecorder.INSTANCE.getRecordingFile();
        voice.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -1000f));
        voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -1000f));
        AppDriver.idle();
        assertFalse("a release in the cancel zone keeps no recording", cancelled.exists());

        // Held and let go: bob receives the voice message, the only one sent.
        holdForTwoSeconds(voice);
        // The microphone: Robolectric's recorder writes nothing, so the clip's bytes go where the encoder would put them.
        Files.write(AudioRecorder.INSTANCE.getRecordingFile().toPath(), new byte[4000]);
        voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10f));
        assertTrue("bob receives the voice message", AppDriver.idleUntil(() -> !bobGot.isEmpty()));
        JSONObject got = new JSONObject(bobGot.get(0));
        assertEquals("Voice", got.getString("MtcImInfoTypeKey"));
        assertEquals(4000, new JSONObject(got.getString("MtcImInfoContentKey")).getInt("length"));
    }

    @Test
    public void aVoiceMessageHeldWithASecondFingerIsSentWhereTheFingerWas() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        openChatFromContacts(home);
        View voice = find(home, ChatSupportFragment.class).getBinding12().bottomActionPanel.findViewById(R.id.action_voice);

        // Held; a second finger lands, the first moves up while it is down, the second lifts, and
        // the first lets go where it is: the ignored move does not count, so the voice message goes.
        holdForTwoSeconds(voice);
        Files.write(AudioRecorder.INSTANCE.getRecordingFile().toPath(), new byte[4000]);
        voice.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f));
        voice.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, -1000f));
        voice.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -1000f));
        voice.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -1000f));
        voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -1000f));
        assertTrue("bob receives the voice message", AppDriver.idleUntil(() -> !bobGot.isEmpty()));
        assertEquals("Voice", new JSONObject(bobGot.get(0)).getString("MtcImInfoTypeKey"));
    }

    /** The first finger at y, a second one resting beside it. */
    private static MotionEvent twoFingers(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10f;
        coords[0].y = y;
        coords[1].x = 60f;
        coords[1].y = 10f;
        return MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static void holdForTwoSeconds(View button) {
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, y, 0);
    }

    private static boolean shows(View view, String text) {
        return shown(view, text) != null;
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError(type.getSimpleName() + " is not shown");
        }
        return found;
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

    /** Bob's card, from the contacts tab, opens the chat with him. */
    private static void openChatFromContacts(FragmentActivity home) throws InterruptedException {
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = ContactsTest.find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);
        assertTrue("bob is a friend", AppDriver.idleUntil(() -> contacts.friends.size() == 1));
        ContactsTest.clickRow(ContactsTest.layOut(contacts.recyclerView), "Bob");
        ContactsTest.find(home.getSupportFragmentManager(), JTRelationFriendDetailsFragment.class).requireView().findViewById(R.id.tvChat).performClick();
        assertTrue("the chat opens", AppDriver.idleUntil(() -> find(home.getSupportFragmentManager(), ChatSupportFragment.class) != null));
    }

    /** Its name orders it after the first test, whose notification doesn't come after an earlier sign-in in the run. */
    @Test
    public void aTextJustSentIsUnsentFromItsMenuAndItsLinkPutsItBackIntoTheField() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        openChatFromContacts(home);
        ChatSupportFragment chat = find(home, ChatSupportFragment.class);
        RecyclerView messages = chat.getBinding12().messageList;
        BottomActionPanel panel = chat.getBinding12().bottomActionPanel;
        panel.getEditText().setText("see you at five");
        panel.findViewById(R.id.action_send).performClick();
        assertTrue("the chat shows the text", AppDriver.idleUntil(() -> shows(messages, "see you at five")));

        // Long press, Unsend, confirm: the row says so; its link puts the text back into the field.
        shown(messages, "see you at five").performLongClick();
        AppDriver.idle();
        assertTrue("the text's menu offers Unsend", tap(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView(), "Unsend"));
        assertTrue("Unsend asks first", tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Recall"));
        assertTrue("the row says the text was recalled", AppDriver.idleUntil(() -> shows(messages, "You recalled a message Re-edit")));
        TextView row = (TextView) shown(messages, "Re-edit");
        for (ClickableSpan link : ((Spanned) row.getText()).getSpans(0, row.length(), ClickableSpan.class)) {
            link.onClick(row);
        }
        AppDriver.idle();
        assertEquals("the link puts the text back into the field", "see you at five", panel.getEditText().getText().toString());
    }

    /** The chat opened to pick one message shows Done in the menu colour, faded until a message is picked. */
    @Test
    public void thePickScreenTintsDoneWithTheMenuColour() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        openChatFromContacts(home);
        ChatHistoryPickSupportActivity.Companion.startForResult(home, find(home, ChatSupportFragment.class).person, 1);
        FragmentActivity pick = Robolectric.buildActivity(ChatHistoryPickSupportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        MenuItem done = find(pick, ChatSupportFragment.class).getBinding12().toolbar.getMenu().findItem(R.id.action_done);
        assertTrue("single pick shows Done", done.isVisible());
        assertEquals("Done is white at half strength", 0x80FFFFFF, done.getIconTintList().getDefaultColor());
    }

    /**
     * A friend's family request, tapped in the chat, is accepted. (JUnit runs it after the notification test, which needs to
     * come first: the app's startup, and the notification channels with it, runs once per test JVM.)
     */
    @Test
    public void tappingAFriendsFamilyRequestAcceptsIt() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        assertTrue(bob.login("username", "bob", "secret2"));
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String alice = MtcCloud.get().uidOf("username", "alice");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendInfo(0, alice, "FamilyApply", "Request to join the Family", "{}"));
        RecyclerView messages = ExpressionPanelTest.openChatFromChatsTab(driver, home).getBinding12().messageList;
        assertTrue("the chat shows the request", AppDriver.idleUntil(() -> shows(messages, "Family request")));
        assertFalse("the overflow offers no Done outside selection",
                find(home, ChatSupportFragment.class).getBinding12().toolbar.getMenu().findItem(R.id.action_done).isVisible());

        // The row's tap accepts: bob is in alice's family group; a second tap says it was accepted.
        View row = messages.findContainingItemView(shown(messages, "Family request"));
        row.findViewById(R.id.content).performClick();
        assertTrue("bob joins alice's family", AppDriver.idleUntil(() -> GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm()).stream()
                .anyMatch(group -> group.getMembers().stream().anyMatch(member -> member.getId().endsWith(bob.uid())))));
        // The chat keeps the request's answer with its row (it may land just after the member); a second tap then says so.
        assertTrue(AppDriver.idleUntil(() -> MainRealmHolder.obtainMainRealm().where(CallLog.class).equalTo("type", "FamilyApply").findFirst().getExtraData() != null));
        row.findViewById(R.id.content).performClick();
        assertTrue("a second tap says it was accepted", AppDriver.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "You accepted this request."))));
    }
}
