/*
 * Starts the client, the video engine and the receivers. initIfEnabled returns early until privacy
 * is agreed, and init always goes ahead. initAll initializes the client, then video with its
 * display listener off, then adds the app listener and registers receivers.
 */
package app.system;

import android.content.Context;

import com.zenrimex.cyvabex.JTApp;
import com.cyvabex.cloud.zmf.ZmfVideo;

import app.consent.PrivacyDialogHelper;

public abstract class AppInitializer {

    public static void initIfEnabled(Context context) {
        if (!PrivacyDialogHelper.isPrivacyAgreed()) {
            return;
        }
        initAll(context);
    }

    public static void init(Context context) {
        initAll(context);
    }

    public static void initAll(Context context) {
        MtcDelegate.initCli(context);
        ZmfVideo.initialize(context);
        ZmfVideo.enableDisplayListener(false);
        MtcDelegate.addListener(JTApp.instance);
        MtcDelegate.registerReceivers(context);
    }
}
