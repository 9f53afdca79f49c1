package notification;

import static account.CloudSession.idleUntil;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import account.CloudSession;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppTestRunner;

/** A received message's notification: one per conversation, tagged by the sender; its actions reply and mark read. */
@RunWith(AppTestRunner.class)
public class MessageNotifierTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void theNotificationsReplyActionAnswersTheSenderAndMarkReadTakesItAway() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        List<String[]> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobGot.add(new String[]{name, info}));
        bob.login("username", "bob", "pw-bob");
        String alice = signIn("alice", "pw-alice");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                CloudSession.context().getSystemService(Context.NOTIFICATION_SERVICE));

        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "are you there?", "{}"));
        idleUntil(() -> notifications.getNotification(bob.uid(), 190731) != null);
        Notification shown = notifications.getNotification(bob.uid(), 190731);
        assertNotNull("the message is notified under the sender's tag", shown);
        Notification.Action reply = null;
        for (Notification.Action action : shown.actions) {
            if (action.getRemoteInputs() != null) {
                reply = action;
            }
        }
        assertNotNull("the notification offers a reply", reply);
        Bundle typed = new Bundle();
        typed.putCharSequence("key_reply_result", "on my way");
        Intent fill = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fill, typed);
        reply.actionIntent.send(CloudSession.context(), 0, fill);
        idleUntil(() -> bobGot.stream().anyMatch(n -> n[0].endsWith("DidReceiveNotification")));

        JSONObject got = new JSONObject(bobGot.stream().filter(n -> n[0].endsWith("DidReceiveNotification")).findFirst().get()[1]);
        assertEquals(alice, got.getString("MtcImSenderUidKey"));
        assertTrue(got.toString(), got.toString().contains("on my way"));
        idleUntil(() -> notifications.getNotification(bob.uid(), 190731) == null);
        assertEquals("the reply marks the chat read", null, notifications.getNotification(bob.uid(), 190731));

        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "great", "{}"));
        idleUntil(() -> notifications.getNotification(bob.uid(), 190731) != null);
        Notification again = notifications.getNotification(bob.uid(), 190731);
        assertNotNull(again);
        Notification.Action markRead = again.actions[0];
        markRead.actionIntent.send();
        idleUntil(() -> notifications.getNotification(bob.uid(), 190731) == null);
        assertEquals(null, notifications.getNotification(bob.uid(), 190731));
    }
}
