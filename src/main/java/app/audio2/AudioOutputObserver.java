/*
 * Reference-counted control of audio output with one shared instance. onInitialize and onRelease
 * pass the count to the inherited acquire and release. Only when those return true do they post a
 * task to the audio thread. That task either registers the instance as a Zmf observer and starts
 * engine output, or unregisters it and stops output.
 */
package app.audio2;

import app.group.RefCountedManager;
import app.util2.LogUtil;

import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import org.json.JSONObject;

public final class AudioOutputObserver extends RefCountedManager implements ZmfObserver {
    public static final AudioOutputObserver INSTANCE = new AudioOutputObserver();

    @Override
    public void handleNotification(int type, JSONObject info) {
        // Notification type 6 is only logged as output start; every other type is ignored.
        if (type == 6) {
            LogUtil.debug("JTAudio.Output", "outputDidStart");
        }
    }

    public static void startAudioOutput() {
        Zmf.addObserver(INSTANCE);
        AudioEngine.getInstance().startOutput();
    }

    public static void stopAudioOutput() {
        Zmf.removeObserver(INSTANCE);
        AudioEngine.getInstance().stopOutput();
    }

    public boolean onInitialize(int i) {
        boolean result = super.acquire(i);
        if (result) {
            LogUtil.debug("JTAudio.Output", "initialize");
            AudioThreadHolder.INSTANCE.getHandler().post(AudioOutputObserver::startAudioOutput);
        }
        return result;
    }

    public boolean onRelease(int i) {
        boolean result = super.release(i);
        if (result) {
            LogUtil.debug("JTAudio.Output", "release");
            AudioThreadHolder.INSTANCE.getHandler().post(AudioOutputObserver::stopAudioOutput);
        }
        return result;
    }
}
