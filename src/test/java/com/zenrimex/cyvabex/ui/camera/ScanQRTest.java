package com.zenrimex.cyvabex.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;

import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import account.CloudSession;
import app.system.MtcDelegate;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My QR code and scanning one: bob's code, as his My QR screen shows it, picked from alice's album, opens bob's card. */
@RunWith(AppTestRunner.class)
@Ignore("blocked by the host: under Robolectric's legacy graphics the picked photo reaches ML Kit's InputImage.fromFilePath"
        + " (MediaStore/ImageDecoder) as a blank 100x100 bitmap, so no code is read; native graphics hangs the app's start")
public class ScanQRTest {

    @Test
    public void aCodeFromAnotherAccountsMyQrScreenOpensThatAccountsCard() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "bob", "secret2");

        // Bob's My QR screen shows his code; it is saved as a photo.
        Activity myQr = driver.start(new Intent(home, MyQRActivity.class));
        ImageView image = (ImageView) ((android.view.ViewGroup) myQr.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("the code shows", AppDriver.idleUntil(() -> image.getDrawable() != null));
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        File photo = new File(myQr.getCacheDir(), "bob-qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Alice, on this device now, scans it from her album.
        MtcDelegate.logout();
        CloudSession.idleUntil(() -> !MtcDelegate.isLoggedIn());
        CloudSession.signIn("alice", "secret1");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep plays
        ShadowChoreographer.setPaused(true); // the scan line moves for ever: no frames, so idling ends
        Activity scan = driver.start(new Intent(home, JTScanQRActivity.class));
        assertTrue(shadowOf(scan).clickMenuItem(Menu.FIRST));
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        MediaFile picked = new MediaFile();
        picked.data = photo.getPath();
        picked.mediaType = 1;
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("out_media", picked));

        assertTrue("the scan ends", AppDriver.idleUntil(scan::isFinishing));
        Intent card = driver.nextStarted(scan);
        assertEquals(JTRelationDetailsSupportFragment.JTRelationDetailsSupportActivity.class.getName(), card.getComponent().getClassName());
        Person scanned = card.getParcelableExtra("key_relation");
        assertEquals("bob", scanned.getCyvaBexId());
    }
}
