/*
 * Wraps the ZmfAudio library as a lazily created singleton. Creating the instance initializes
 * ZmfAudio with the app context, and callers then start and stop capture and playback through it.
 * Input start picks a source and a sample rate from fixed tables, output start tries each output
 * rate in turn, and the stop methods turn the library's zero result into true. The chosen input
 * source is kept in a shared static field.
 */
package app.audio2;

import app.util2.DeviceChecker;
import app.util2.LogUtil;

import com.zenrimex.cyvabex.JTApp;
import com.cyvabex.cloud.zmf.ZmfAudio;

public class AudioEngine {

    /**
     * INSTANCE is built when this holder is first touched, so ZmfAudio is initialized on the first
     * getInstance call; the static callback methods do not trigger it.
     */
    public static abstract class InstanceHolder {
        public static final AudioEngine INSTANCE = new AudioEngine();

        public static AudioEngine get() {
            return INSTANCE;
        }
    }

    private AudioEngine() {
        ZmfAudio.initialize(JTApp.context);
    }

    public static AudioEngine getInstance() {
        return InstanceHolder.get();
    }

    public static void addAudioCallback(ZmfAudio.Callback callback) {
        ZmfAudio.addCallback(callback);
    }

    public static void removeAudioCallback(ZmfAudio.Callback callback) {
        ZmfAudio.removeCallback(callback);
    }

    /**
     * Read once at class load; when true, a sampling position chosen from the seed is shifted by
     * one.
     */
    public static final boolean retrySampling = DeviceChecker.shouldRetrySampling();

    public static final int[] INPUT_SAMPLE_RATES = new int[] {16000, 44100};
    public static final int[] OUTPUT_SAMPLE_RATES = new int[] {16000, 44100};
    public static final String[] INPUT_SOURCES = new String[] {"VOICE_COMMUNICATION", "MIC", "DEFAULT"};
    /**
     * Last source passed to inputStart, set before the call, so it holds the requested source even
     * when the result is nonzero.
     */
    public static String inputSource = INPUT_SOURCES[0];

    public int getAudioSessionId() {
        return ZmfAudio.inputGetAudioSessionId();
    }

    // Out-of-range indexes let the seed pick the source and the sampling rate.
    public int startInput(int sourceSeed, int sourceIndex, int samplingIndex) {
        String source = INPUT_SOURCES[sourceIndex >= INPUT_SOURCES.length ? sourceSeed % INPUT_SOURCES.length : sourceIndex];
        // Example: seed 4, sourceIndex 3, samplingIndex 2 gives source MIC (4 % 3 = 1) and
        // position 4 / 3 % 2 = 1, so 44100, or 16000 when retrySampling shifts it to 0. An
        // in-range sourceIndex divides the seed by 1.
        int samplingPos = samplingIndex >= INPUT_SAMPLE_RATES.length ? sourceSeed / (sourceIndex >= INPUT_SOURCES.length ? INPUT_SOURCES.length : 1) % INPUT_SAMPLE_RATES.length : samplingIndex;
        if (samplingIndex >= INPUT_SAMPLE_RATES.length) {
            if (retrySampling) {
                samplingPos = (samplingPos + 1) % INPUT_SAMPLE_RATES.length;
            }
        }
        int sampling = INPUT_SAMPLE_RATES[samplingPos];
        LogUtil.debug("JTAudio.Input", "inputStart source=" + source + ", sampling=" + sampling);
        inputSource = source;
        int result = ZmfAudio.inputStart(source, sampling, 0, 1, 1);
        LogUtil.debug("JTAudio.Input", "inputStart result=" + result);
        return result;
    }

    public boolean stopAllInput() {
        LogUtil.debug("JTAudio.Input", "inputStopAll");
        int result = ZmfAudio.inputStopAll();
        LogUtil.debug("JTAudio.Input", "inputStopAll result=" + result);
        return result == 0;
    }

    public void startOutput() {
        // Tries 16000 and then 44100, stopping at the first zero result; if every rate fails,
        // nothing is reported to the caller.
        for (int sampling : OUTPUT_SAMPLE_RATES) {
            LogUtil.debug("JTAudio.Output", "outputStart source=STREAM_VOICE_CALL, sampling=" + sampling);
            int result = ZmfAudio.outputStart("STREAM_VOICE_CALL", sampling, 0);
            LogUtil.debug("JTAudio.Output", "outputStart result=" + result);
            if (result == 0) break;
        }
    }

    public boolean stopOutput() {
        LogUtil.debug("JTAudio.Output", "outputStopAll");
        int result = ZmfAudio.outputStopAll();
        LogUtil.debug("JTAudio.Output", "outputStopAll result=" + result);
        return result == 0;
    }
}
