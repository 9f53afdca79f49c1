package app.group;

import static account.CloudSession.idleUntil;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;

import account.CloudSession;
import app.message.RealmHelper;
import app.system.MtcDelegate;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.model.Person;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;
import start.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MessageSenderTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aTextReachesThePeersDeviceAndIsMarkedSent() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        List<String[]> received = new CopyOnWriteArrayList<>();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> received.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        String alice = signIn("alice", "pw-alice");

        CallLog log = CallLog.create(Person.create(null, bobPhone.uid(), "bob"), "Text", "hello bob");
        MessageSender.sendText(log);
        idleUntil(() -> received.stream().anyMatch(n -> n[0].equals("MtcImTextDidReceiveNotification")));

        JSONObject message = new JSONObject(received.stream()
                .filter(n -> n[0].equals("MtcImTextDidReceiveNotification")).findFirst().get()[1]);
        assertEquals("hello bob", message.getString("MtcImTextKey"));
        assertEquals(alice, message.getString("MtcImSenderUidKey"));
        idleUntil(() -> stateOf(log.getImdnId()) == 104);
        assertEquals(104, stateOf(log.getImdnId()));
    }

    @Test
    public void aTextToAnOfflineAccountArrivesWhenItSignsIn() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        String alice = signIn("alice", "pw-alice");
        String bob = MtcCloud.get().uidOf("username", "bob");
        CallLog log = CallLog.create(Person.create(null, bob, "bob"), "Text", "see you later");
        MessageSender.sendText(log);
        idleUntil(() -> stateOf(log.getImdnId()) == 104);

        MtcDelegate.logout();
        idleUntil(() -> !MtcDelegate.isLoggedIn());
        signIn("bob", "pw-bob");
        idleUntil(() -> contentFrom(alice) != null);

        assertEquals("see you later", contentFrom(alice));
    }

    static String contentFrom(String uid) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = realm.where(CallLog.class).equalTo("uid", uid).equalTo("incoming", true).findFirst();
            return stored == null ? null : stored.getContent();
        }
    }

    static int stateOf(String imdnId) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog stored = realm.where(CallLog.class).equalTo("imdnId", imdnId).findFirst();
            return stored == null ? -1 : stored.getState();
        }
    }
}
