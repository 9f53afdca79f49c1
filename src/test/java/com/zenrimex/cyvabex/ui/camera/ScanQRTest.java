package com.zenrimex.cyvabex.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.config3.Description;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My QR code: bob's My QR screen shows a code that a QR reader reads as bob's profile link.
 * (Scanning it back through JTScanQRActivity's album pick is left out: under Robolectric's legacy
 * graphics ML Kit's InputImage.fromFilePath gets the picked photo as a blank bitmap, and under
 * native graphics the app's sign-in never completes.)
 */
@RunWith(AppTestRunner.class)
public class ScanQRTest {

    @Test
    public void myQrScreenShowsMyProfileLinkAsACode() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "bob", "secret2");

        Activity myQr = driver.start(new Intent(home, MyQRActivity.class));
        ImageView image = (ImageView) ((ViewGroup) myQr.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("the code shows", AppDriver.idleUntil(() -> image.getDrawable() != null));
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();

        assertEquals(Description.selfSubtitle(), text);
        assertTrue(text, text.contains("bob"));
    }
}
