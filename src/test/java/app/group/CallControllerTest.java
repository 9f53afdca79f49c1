package app.group;

import static account.CloudSession.context;
import static account.CloudSession.idleUntil;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import account.CloudSession;
import app.message.RealmHelper;
import app.system.MtcDelegate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.ui.CallHelper;
import com.zenrimex.cyvabex.call.bean.JTCall;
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
public class CallControllerTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    static JSONObject first(List<String[]> notifications, String name) throws Exception {
        for (String[] notification : notifications) {
            if (notification[0].equals(name)) {
                return new JSONObject(notification[1]);
            }
        }
        return null;
    }

    @Test
    public void aCallRingsThePeerAndTalksOnceItAnswers() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        List<String[]> bobSees = new CopyOnWriteArrayList<>();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> bobSees.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        String alice = signIn("alice", "pw-alice");

        CallHelper.Companion.startCall(context(), Person.create(null, bobPhone.uid(), "bob"), false, "im_button");
        idleUntil(() -> CallController.getInstance().getCurrentCall() != null
                && CallController.getInstance().getCurrentCall().getCallState() == CallController.STATE_ALERTED);
        JTCall call = CallController.getInstance().getCurrentCall();
        assertEquals(CallController.STATE_ALERTED, call.getCallState());
        JSONObject incoming = first(bobSees, "MtcCallIncomingNotification");
        assertEquals(alice, incoming.getString("MtcCallPeerUidKey"));

        int bobsLeg = incoming.getInt("MtcCallIdKey");
        MtcCloud.actAs(bobPhone, () -> MtcCall.Mtc_CallAnswer(bobsLeg, false));
        idleUntil(() -> call.getCallState() == CallController.STATE_TALKING);
        assertEquals(CallController.STATE_TALKING, call.getCallState());

        CallController.getInstance().hangup(call, 1000, "self");
        idleUntil(() -> CallController.getInstance().getCurrentCall() == null);
        assertNull(CallController.getInstance().getCurrentCall());
        assertEquals(bobsLeg, first(bobSees, "MtcCallTermedNotification").getInt("MtcCallIdKey"));
    }

    @Test
    public void aCallToAnAccountWithNoDeviceEndsAndIsAMissedCallAtItsSignIn() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        String alice = signIn("alice", "pw-alice");

        CallHelper.Companion.startCall(context(), Person.create(null, MtcCloud.get().uidOf("username", "bob"), "bob"), true, "im_button");
        idleUntil(() -> CallController.getInstance().getCurrentCall() == null);
        assertNull(CallController.getInstance().getCurrentCall());

        MtcDelegate.logout();
        idleUntil(() -> !MtcDelegate.isLoggedIn());
        signIn("bob", "pw-bob");
        idleUntil(() -> missedCallFrom(alice) != null);

        assertEquals("VideoCall", missedCallFrom(alice));
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() {
        CallHelper.Companion.copyText("+1 555 0100");

        ClipData clip = ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("+1 555 0100", clip == null ? null : clip.getItemAt(0).getText().toString());
    }

    /** The type of the incoming, unanswered call log from the uid, or null. */
    static String missedCallFrom(String uid) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog log = realm.where(CallLog.class).equalTo("uid", uid).equalTo("incoming", true).equalTo("state", 3).findFirst();
            return log == null ? null : log.getType();
        }
    }
}
