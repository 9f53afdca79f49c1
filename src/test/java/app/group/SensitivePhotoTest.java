package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.RealmHelper;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.zenrimex.cyvabex.calllog.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

import io.realm.Realm;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

/** The kids app checks each photo that reaches a kid: only the one that the scan judges sensitive is held back. */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.KIDS)
public class SensitivePhotoTest {

    @Test
    public void onlyThePhotoJudgedSensitiveIsHeldBack() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("kim", "secret1");
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        bobPhone.login("username", "bob", "pw-bob");
        driver.signIn(driver.follow(driver.launch()), "kim", "secret1");
        String kim = MtcCloud.get().uidOf("username", "kim");
        for (String photo : new String[]{"beach", "party"}) {
            // Bob's phone uploads the photo to the file store, then sends it.
            HttpURLConnection upload = (HttpURLConnection) new URL(server.url() + "/files/" + bobPhone.uid() + "/" + photo + ".jpg").openConnection();
            upload.setRequestMethod("PUT");
            upload.setDoOutput(true);
            upload.getOutputStream().write(photo.getBytes());
            assertEquals(200, upload.getResponseCode());
            if (photo.equals("party")) {
                server.markSensitive("files/" + bobPhone.uid() + "/party.jpg");
            }
            MtcCloud.actAs(bobPhone, () -> MtcIm.Mtc_ImSendInfo(0, kim, "Photo",
                    "{\"encryptedUrl\":\"files/" + bobPhone.uid() + "/" + photo + ".jpg\"}", "{}"));
        }
        assertTrue(AppDriver.idleUntil(() -> check("beach") == 2 && check("party") == 3));
    }

    /** The photo's parental-control state: 1 while it is checked, 2 passed, 3 held back as sensitive. */
    private static int check(String photo) {
        try (Realm realm = RealmHelper.getRealm()) {
            CallLog log = realm.where(CallLog.class).contains("content", photo + ".jpg").findFirst();
            return log == null ? -1 : log.getParentalControl();
        }
    }
}
