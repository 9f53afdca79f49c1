package app.moment;

import static account.CloudSession.await;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import account.CloudSession;
import android.graphics.Bitmap;

import app.errors.ErrorCodeException;
import app.media3.MomentItem;
import app.message.RealmHelper;

import com.zenrimex.cyvabex.http.model.moment.MomentBean;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import start.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MomentRemoteTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aPostedMomentIsPublishedAndOnTheTimeline() throws InterruptedException {
        signUp("alice", "pw-alice");
        signIn("alice", "pw-alice");

        MomentBean published = await(MomentManager.INSTANCE.publishMoment("Moment.Text", Collections.emptyList(), null, "first post")
                .flatMap(moment -> MomentRemote.INSTANCE.createPublishObservable(moment, null))).assertNoErrors().values().get(0);

        String momentId = published.getMomentId();
        assertFalse(momentId.isEmpty());
        try (Realm realm = RealmHelper.getRealm()) {
            MomentItem stored = realm.where(MomentItem.class).equalTo("momentId", momentId).findFirst();
            assertEquals("first post", stored.getText());
        }
        List<MomentBean> timeline = await(MomentRemote.INSTANCE.getTimeline(0L)).values().get(0);
        assertEquals(momentId, timeline.get(0).getMomentId());
    }

    @Test
    public void aPhotoMomentUploadsItsPhotoFirst() throws Exception {
        signUp("alice", "pw-alice");
        signIn("alice", "pw-alice");
        File photo = new File(CloudSession.context().getCacheDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaFile media = new MediaFile();
        media.data = photo.getPath();
        media.mimeType = "image/jpeg";
        media.width = 40;
        media.height = 30;

        MomentBean published = await(MomentManager.INSTANCE.publishMoment("Moment.Photo", Collections.singletonList(media), null, "")
                .flatMap(moment -> MomentRemote.INSTANCE.createPublishObservable(moment, null))).assertNoErrors().values().get(0);

        String url = published.getFileList().get(0).getFileUrl();
        assertFalse(url.isEmpty());
    }

    @Test
    public void aRequestTheServerRefusesFailsWithItsReason() throws InterruptedException {
        signUp("alice", "pw-alice");
        signIn("alice", "pw-alice");
        MomentItem gone = new MomentItem();
        gone.setMomentId("404");

        await(MomentRemote.INSTANCE.deleteMoment(gone))
                .assertError(e -> e instanceof ErrorCodeException && ((ErrorCodeException) e).reason == 1001);
    }
}
