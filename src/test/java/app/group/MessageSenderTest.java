package app.group;

import static account.CloudSession.idleUntil;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import account.CloudSession;
import app.message.RealmHelper;
import app.system.BitmapUtil;
import app.system.MtcDelegate;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.model.Person;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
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

    @Test
    public void aPhotoIsUploadedAndReachesThePeersDeviceAsAFileUrl() throws Exception {
        signUp("bob", "pw-bob");
        signUp("alice", "pw-alice");
        List<String[]> received = new CopyOnWriteArrayList<>();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> received.add(new String[]{name, info}));
        bobPhone.login("username", "bob", "pw-bob");
        signIn("alice", "pw-alice");

        File photo = new File(CloudSession.context().getCacheDir(), "beach.jpg");
        BitmapUtil.saveBitmapAsJpeg(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), photo.getPath(), 90);

        CallLog log = CallLog.createFromPerson(Person.create(null, bobPhone.uid(), "bob"), "Photo", "");
        ROFileUrl url = new ROFileUrl();
        url.setLocalUriString(Uri.fromFile(photo).toString());
        MessageSender.sendPhotoFile(log, url);
        idleUntil(() -> received.stream().anyMatch(n -> n[0].equals("MtcImInfoDidReceiveNotification")));

        JSONObject message = new JSONObject(received.stream()
                .filter(n -> n[0].equals("MtcImInfoDidReceiveNotification")).findFirst().get()[1]);
        assertEquals("Photo", message.getString("MtcImInfoTypeKey"));
        String fileUrl = new JSONObject(message.getString("MtcImInfoContentKey")).getString("encryptedUrl");
        byte[] sent = Files.readAllBytes(new File(Uri.parse(log.getFileUrl().getLocalUriString()).getPath()).toPath());
        assertArrayEquals(sent, new URL(ApiClientHelper.getInstance().getOSSFileUrl(fileUrl)).openStream().readAllBytes());
        idleUntil(() -> stateOf(log.getImdnId()) == 104);
        assertEquals(104, stateOf(log.getImdnId()));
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
