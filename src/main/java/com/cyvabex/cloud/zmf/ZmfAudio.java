/*
 * Routes audio device requests to one of three backends and fans device events out to registered
 * listeners, all through static state. initialize must run first: it starts Zmf and creates the
 * Audio backend. When Zmf's trait string lists them, it also sets up Oboe and a UACMic; terminate
 * undoes this under the same class monitor. Device methods read the shared sAudio field and fail
 * with a negative code while it is null; an id equal to "OBOE" goes to Oboe, an input id
 * containing "usb" goes to UACMic when it exists, and any other id goes to Audio. onInput and
 * onOutput hand each frame buffer both to app frame callbacks and to Zmf, and many start and stop
 * calls also record test-point events.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ZmfAudio {
    /**
     * audioManagerModeSet accepts only these four values and passes the accepted value unchanged
     * to AudioManager.setMode, whose constants of the same names have the same numbers.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RINGTONE = 1;
    public static final int MODE_IN_CALL = 2;
    public static final int MODE_IN_COMMUNICATION = 3;

    /**
     * A CopyOnWriteArraySet, so registering the same callback twice delivers it once, and each
     * dispatch iterates a snapshot of the set.
     */
    private static Set<Callback> sCallbacks = new CopyOnWriteArraySet<Callback>();
    /**
     * Set by initialize and cleared by terminate. Device methods copy it into a local before
     * locking, so the lock and the backend call use one instance even if terminate clears the
     * field during the call.
     */
    private static Audio sAudio;
    /**
     * Holds only 0 or 1, so it can be added straight to the Audio device counts. It ends at 1 only
     * when the traits list Oboe and Oboe.init also succeeds.
     */
    private static int sSupportOboe;
    /**
     * Stays null unless uacMicInit returned 0 and the constructor did not throw. The usb routing
     * in inputStart and inputStop, the UACMic step of inputStopAll and both uac query methods
     * depend on it.
     */
    private static UACMic sUacAudio;

    /**
     * Holds the application context rather than the caller's context. It is used for AudioManager
     * lookups in the mode methods and is cleared by terminate.
     */
    static Context mAppCtx;

    /**
     * Prefixes the class name and logs at the same level as logInfo.
     */
    private static void trace(String msg) {
        logInfo("ZmfAudio." + msg);
    }

    /**
     * Each of these wrappers passes one fixed level to Zmf.zmfLog. logError2 uses the same level
     * as logError.
     */
    public static void logDebug(String msg) {
        Zmf.zmfLog(0, msg);
    }

    public static void logInfo(String msg) {
        Zmf.zmfLog(1, msg);
    }

    public static void logWarn(String msg) {
        Zmf.zmfLog(2, msg);
    }

    public static void logError(String msg) {
        Zmf.zmfLog(3, msg);
    }

    /**
     * Stores the code with Zmf.zmfSetError before logging. Callers pair it with the negated code
     * as their return value, for example logError2(11001, ...) followed by return -11001.
     */
    public static void logError2(int code, String msg)
    {
        Zmf.zmfSetError(code, msg);
        Zmf.zmfLog(3, msg);
    }

	/**
	 * Within this class, only INPUT_OBOE and OUTPUT_OBOE are compared against ids. Every other id,
	 * including these names, reaches Audio or UACMic unchanged.
	 */
	public static final String INPUT_DEFAULT = "DEFAULT";
	public static final String INPUT_MIC = "MIC";
	public static final String INPUT_VOICE_RECOGNITION = "VOICE_RECOGNITION";
	public static final String INPUT_VOICE_COMMUNICATION = "VOICE_COMMUNICATION";
	public static final String INPUT_VOICE_CALL = "VOICE_CALL";
	public static final String INPUT_VOICE_DOWNLINK = "VOICE_DOWNLINK";
	public static final String INPUT_VOICE_UPLINK = "VOICE_UPLINK";
	public static final String INPUT_CAMCORDER = "CAMCORDER";
	public static final String OUTPUT_VOICE_CALL = "STREAM_VOICE_CALL";
	public static final String OUTPUT_SYSTEM = "STREAM_SYSTEM";
	public static final String OUTPUT_RING = "STREAM_RING";
	public static final String OUTPUT_MUSIC = "STREAM_MUSIC";
	public static final String OUTPUT_ALARM = "STREAM_ALARM";
	public static final String OUTPUT_NOTIFICATION = "STREAM_NOTIFICATION";
	public static final String OUTPUT_DTMF = "STREAM_DTMF";
	/**
	 * Both Oboe ids are the same string, so "OBOE" selects Oboe for input and output calls alike,
	 * and both values go to Oboe.init.
	 */
	public static final String OUTPUT_OBOE = "OBOE";
	public static final String INPUT_OBOE = "OBOE";

	/**
	 * These are values for the agcMode and aecMode parameters. This class forwards them to
	 * Audio.inputStart and Callback.inputRequestStart without checking their range.
	 */
	public static final int AGC_AUTO = -1;
	public static final int AGC_OFF = 0;
	public static final int AGC_ON = 1;
	public static final int AEC_AUTO = -1;
	public static final int AEC_OFF = 0;
	public static final int AEC_ON = 1;

    /**
     * Every dispatch method below follows this pattern: the sAudio check only logs, and each
     * registered Callback is still called, in registration order. An exception thrown by one
     * callback propagates to the caller and skips the remaining callbacks.
     */
    public static void audioErrorOccurred(String dev)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        // Callbacks run while the sCallbacks monitor is held. A callback that calls addCallback or
        // removeCallback on the same thread re-enters the lock, and the change does not affect
        // the snapshot being iterated.
        synchronized (sCallbacks) {
        	Iterator<Callback> it = sCallbacks.iterator();
        	while (it.hasNext()) {
        		Callback cb = it.next();
        		logInfo("audioErrorOccurred callback " + dev);
        		cb.audioErrorOccurred(dev);
        	}
        }
    }

    /**
     * Same dispatch as audioErrorOccurred, logging one line per callback before calling it.
     */
    public static void audioDidResume(String dev)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
        	Iterator<Callback> it = sCallbacks.iterator();
        	while (it.hasNext()) {
        		Callback cb = it.next();
        		logInfo("audioDidResume callback " + dev);
        		cb.audioDidResume(dev);
        	}
        }
    }

    /**
     * Forwards all five values unchanged. Unlike the Did methods, it writes no per-callback log
     * line.
     */
    public static void inputRequestStart(String id, int sampleRateHz,
            int channels, int aecMode, int agcMode)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.inputRequestStart(id, sampleRateHz, channels, aecMode, agcMode);
            }
        }
    }

    /**
     * Passes only the id to each listener; the request carries no format.
     */
    public static void inputRequestStop(String id)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.inputRequestStop(id);
            }
        }
    }

    /**
     * Logs the id once for each listener before calling it, so three listeners give three log
     * lines per start.
     */
    public static void inputDidStart(String id, int sampleRateHz,
            int channels)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
        	Iterator<Callback> it = sCallbacks.iterator();
        	while (it.hasNext()) {
        		Callback cb = it.next();
        		logInfo("inputDidStart callback " + id);
        		cb.inputDidStart(id, sampleRateHz, channels);
        	}
        }
    }

    /**
     * The four volume values pass through untouched; no relation such as min <= current <= max is
     * checked here.
     */
    public static void inputVolume(String id, int currentVolume,
    		int maxVolume, int minVolume, int volumeStep)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.inputVolume(id, currentVolume, maxVolume, minVolume, volumeStep);
            }
        }
    }

    /**
     * Output counterpart of inputRequestStart; it has no AEC or AGC arguments.
     */
    public static void outputRequestStart(String id, int sampleRateHz,
            int channels)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.outputRequestStart(id, sampleRateHz, channels);
            }
        }
    }

    public static void outputRequestStop(String id)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.outputRequestStop(id);
            }
        }
    }

    public static void outputDidStart(String id, int sampleRateHz,
            int channels)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
        	Iterator<Callback> it = sCallbacks.iterator();
        	while (it.hasNext()) {
        		Callback cb = it.next();
        		logInfo("outputDidStart callback " + id);
        		cb.outputDidStart(id, sampleRateHz, channels);
        	}
        }
    }

    public static void outputVolume(String id, int currentVolume,
    		int maxVolume, int minVolume, int volumeStep)
    {
        if (sAudio == null) {
            logError("audio not initialized");
        }
        synchronized (sCallbacks) {
            Iterator<Callback> it = sCallbacks.iterator();
            while (it.hasNext()) {
                Callback cb = it.next();
                cb.outputVolume(id, currentVolume, maxVolume, minVolume, volumeStep);
            }
        }
    }

    /**
     * Implementations run synchronously on the thread that called the matching dispatch method,
     * with the sCallbacks lock held. A slow implementation therefore delays later listeners and
     * blocks add and remove calls from other threads.
     */
    public static interface Callback {
    	public void audioErrorOccurred(String errMsg);
    	public void audioDidResume(String msg);

        public void inputRequestStart(String id, int sampleRateHz,
                int channels, int aecMode, int agcMode);

        public void inputRequestStop(String msg);

        // callback when input device started
        public void inputDidStart(String msg, int sampleRateHz, int channels);

        // callback when input device volume changed
        public void inputVolume(String msg, int currentVolume,
        		int maxVolume, int minVolume, int volumeStep);

        public void outputRequestStart(String id, int sampleRateHz,
                int channels);

        public void outputRequestStop(String msg);

        // callback when output device started
        public void outputDidStart(String msg, int sampleRateHz, int channels);

        // callback when outputvolume changed
        public void outputVolume(String msg, int currentVolume,
        		int maxVolume, int minVolume, int volumeStep);
    }

    /**
     * Because the lock is shared with dispatch, an add from another thread waits until any
     * dispatch in progress has finished.
     */
    public static void addCallback(Callback cb) {
    	logInfo("addCallback " + cb);
        synchronized (sCallbacks) {
            sCallbacks.add(cb);
        }
    }

    /**
     * Removing an absent callback changes nothing. A removal from another thread waits for a
     * dispatch in progress, so no dispatch that starts after it returns will call the removed
     * callback.
     */
    public static void removeCallback(Callback cb) {
    	logInfo("removeCallback " + cb);
        synchronized (sCallbacks) {
            sCallbacks.remove(cb);
        }
    }

    /**
     * Being static synchronized, this holds the ZmfAudio.class monitor that terminate also takes,
     * so the two never interleave. The null-context check runs first, so a null context gives
     * -10001 even when initialized. A call made while sAudio is already set skips all setup and
     * returns 0.
     */
    public static synchronized int initialize(Context context)
    {
        int ret = 0;

        if (context == null) {
            logError2(10001, "android audio initialize: context is null");
            return -10001;
        }

        if (sAudio == null) {

            // Zmf must come up before Audio.create. If it fails, nothing else is created and
            // sAudio stays null, so a later call runs the whole sequence again.
            ret = Zmf.initialize(context);
            if (ret != 0) {
                logError2(11501, "android audio initialize: failed");
                return -11501;
            }

            logInfo("initialize Audio");
            logInfo("Zmf Version: " + Zmf.getVersion());
            mAppCtx = context.getApplicationContext();;

            // Both failure paths of initialization report code 11501.
            sAudio = Audio.create(mAppCtx);
            if (sAudio == null) {
                logError2(11501, "android audio initialize: sAudio is null");
                return -11501;
            }

            final android.content.pm.ApplicationInfo appInfo = context.getApplicationInfo();
            int androidVersion = Build.VERSION.SDK_INT;

            // The trait check is a substring match that includes the " |" separator. sSupportOboe
            // is first set from the trait, then replaced by the result of Oboe.init.
            boolean hasOboe = Zmf.zmfTraits().contains("Oboe |");
            sSupportOboe = (hasOboe == true) ? 1 : 0;

            if (sSupportOboe == 1) {
                AudioManager am = (AudioManager) context.getSystemService(
                    Context.AUDIO_SERVICE);

                // Reads the device's native output rate and frames per buffer as strings, parses
                // them, and hands them with nativeLibraryDir to Oboe.init.
                String sampleRateStr = am.getProperty(
                    AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                int defaultSampleRate = Integer.parseInt(sampleRateStr);

                String framesPerBurstStr = am.getProperty(
                    AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                int defaultFramesPerBurst = Integer.parseInt(framesPerBurstStr);

                boolean oboeInited = Oboe.init(appInfo.nativeLibraryDir, defaultSampleRate,
                    defaultFramesPerBurst, OUTPUT_OBOE, INPUT_OBOE);
                sSupportOboe = (oboeInited == true) ? 1 : 0;
            }

            // UACMic setup is optional. Any exception is caught and logged, and a non-zero
            // uacMicInit result leaves sUacAudio null; in both cases initialize still returns 0.
            if (Zmf.zmfTraits().contains("UACMic |")) {
                try {
                    ret = UACMic.uacMicInit(appInfo.nativeLibraryDir, androidVersion);
                    if (ret == 0) {
                        sUacAudio = new UACMic(context);
                        logInfo("created UACMic");
                    }
                } catch (Exception ex) {
                    logError("createUACMic " + ex.getMessage());
                }
            }
        }
        // The same 0 is returned for a fresh setup and for a call that found sAudio already set.
        return 0;
    }

    public static int terminate()
    {
        synchronized (ZmfAudio.class) {
            // Calling this when not initialized skips the teardown block and only clears mAppCtx
            // and sCallbacks.
            trace("terminate:");

            if (sAudio != null) {
                logInfo("terminate Audio");
                // Outputs are stopped before inputs on Audio. sAudio is cleared before the Oboe,
                // UACMic and Zmf teardown, so device calls that read the field from here on return
                // -11001.
                sAudio.outputStopAll();
                sAudio.inputStopAll();
                sAudio = null;

                if (sSupportOboe == 1) {
                    Oboe.release();
                }

                if (sUacAudio != null) {
                    sUacAudio.terminate();
                    sUacAudio = null;
                }

                // Zmf shuts down last, after every backend set up on top of it, mirroring
                // initialize, where it starts first.
                Zmf.terminate();
            }
            if (mAppCtx != null) {
                mAppCtx = null;
            }
            // Only sCallbacks is cleared. InputCallback and OutputCallback registrations survive
            // terminate and apply again after a later initialize.
            sCallbacks.clear();
        }
        return 0;
    }

    /**
     * The device object passes unchanged to Audio under the Audio lock. The initialization check
     * runs first, so an uninitialized call with a null device returns -11001, not -10001.
     */
    public static int inputSetPreferredDevice(Object device)
    {
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (device == null) {
            logError2(10001, "deviceInfo null");
            return -10001;
        }

        synchronized (audio) {
            return audio.inputSetPreferredDevice(device);
        }
    }

    /**
     * With 3 Audio inputs and Oboe active this returns 4, and index 3 then names the Oboe input.
     */
    public static int inputGetCount()
    {
        trace("inputGetCount:");
        if (sAudio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        return sAudio.inputGetCount() + sSupportOboe;
    }

    /**
     * The Oboe branch writes both name[0] and name[1], so callers must pass an array of at least
     * two entries. Any index at or past Audio._micName.length means Oboe; if Oboe is inactive it
     * fails with -11003.
     */
    public static int inputGetName(int index, String[] name)
    {
        trace("inputGetName:" + index + "," + name);
        if (sAudio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (index < Audio._micName.length) {
            return sAudio.inputGetName(index, name);
        } else {
            if (sSupportOboe == 1) {
                name[0] = INPUT_OBOE;
                name[1] = INPUT_OBOE;
                return 0;
            } else {
                logError2(11003, "android audio inputGetName: failed");
                return -11003;
            }
        }
    }

    //Start input
    public static int inputStart(String id, int sampleRateHz,
            int channels, int aecMode, int agcMode)
    {
    	// The entry event is recorded before any check, so it is also recorded for calls that then
    	// fail with -11001 or -11004.
    	final int[] event = {-1, 101};

    	trace("inputStart:" + id + "," + sampleRateHz + "," + channels + "," +
    			aecMode + "," + agcMode);
    	Zmf_TESSAR_RECORD("ce_event0", event, 1, false);
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (id == null) {
            logError2(11004, "no audio input id");
            return -11004;
        }

        int ret = 0;
        // Locking the Audio instance serializes start, stop, stop-all, preferred-device and
        // session-id calls for all three backends, including the Oboe and usb branches.
        synchronized (audio) {
            //check id == "OBOE"
            if (id.equals(INPUT_OBOE)) {
                ret = -1;
                if (sSupportOboe == 1) {
                    if (Oboe.startRecording(0) == true) {
                        ret = 0;
                    }
                }
                return ret;
            } else {
                // Any id containing lowercase "usb" goes to UACMic, which ignores aecMode and
                // agcMode and records no result event. Without a UACMic the id falls through to
                // Audio.
                if (id.contains("usb") && sUacAudio != null) {
                    return sUacAudio.start(id, sampleRateHz, channels);
                }
                ret = audio.inputStart(id, sampleRateHz, channels, aecMode,
                        agcMode);
                if (ret == 0) {
                    // For id "MIC", 16000 Hz, 1 channel, aecMode -1 and agcMode 1, this builds
                    // "InputId:MIC, SampleRateHz:16000, Channels:1, AecMode:-1, AgcMode:1".
                    String descStr = "InputId:" + id +
                            ", SampleRateHz:" + sampleRateHz +
                            ", Channels:" + channels +
                            ", AecMode:" + aecMode +
                            ", AgcMode:" + agcMode;
                    String [] tmpS = {"-1", "103", descStr};
                    Zmf_TESSAR_RECORD2("ce_event_cost", tmpS, 1, false);
                } else {
					// A failed start records a second event after the entry event recorded at the
					// top.
					final int[] event1 = {-1, 100};
					Zmf_TESSAR_RECORD("ce_event0", event1, 1, false);
                    logError("android audio inputStart: failed to start input");
                }
                return ret;
            }
        }
    }

    // stop the input
    public static int inputStop(String id)
    {
        // A null id returns -10001 here, where inputStart returns -11004. A failed Oboe stop
        // returns -1, and the stop event is recorded only after a successful Audio stop.
        trace("inputStop:" + id);

        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        int ret = 0;
        if (id == null) {
            logError2(10001, "no audio input id");
            return -10001;
        }

        synchronized (audio) {
            if (id.equals(INPUT_OBOE)) {
               ret = -1;
               if (sSupportOboe == 1) {
                   if (Oboe.stopRecording() == true) {
                       ret = 0;
                   }
               }
               return ret;
            } else {
                if (id.contains("usb") && sUacAudio != null) {
                    return sUacAudio.stop(id);
                }
                ret = audio.inputStop(id);
                if (ret == 0) {
                    final int[] event = {-1, 112};
                    Zmf_TESSAR_RECORD("ce_event0", event, 1, false);
                } else {
                    logError("android audio inputStop: failed");
                }
                return ret;
            }
        }
    }

    //stop starting input
    public static int inputStopAll()
    {
        // Stops Oboe recording whenever Oboe is active, then all UACMic inputs, then Audio inputs.
        // Only Audio's result is returned, and the stop event is recorded only when that result is
        // 0.
        int ret;
        trace("inputStopAll:");
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        synchronized (audio) {
            //call oboe interface
            if (sSupportOboe == 1) {
                Oboe.stopRecording();
            }
            if (sUacAudio != null) {
                sUacAudio.stopAll();
            }
            ret = audio.inputStopAll();
            if (ret == 0) {
                final int[] event = {-1, 112};
                Zmf_TESSAR_RECORD("ce_event0", event, 1, false);
            }
            return ret;
        }
    }

    /**
     * Only Audio is asked; Oboe and UACMic inputs are not considered here.
     */
    public static int inputGetAudioSessionId()
    {
        trace("inputGetAudioSessionId");
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        synchronized (audio) {
            return audio.inputGetAudioSessionId();
        }
    }

    /**
     * UACMic devices are counted separately and are not part of inputGetCount. When no UACMic
     * exists this returns -11001, the same code as an uninitialized Audio.
     */
    public static int uacInputGetCount()
    {
      trace("uacInputGetCount:");
      if (sUacAudio == null) {
          logError2(11001, "uac audio is not supported");
          return -11001;
      }
      return sUacAudio.getCount();
    }

    public static int uacInputGetName(int index, String[] name)
    {
        trace("inputGetName:" + index + "," + name);
        if (sUacAudio == null) {
            logError2(11001, "uac audio is not supported");
            return -11001;
        }
        return sUacAudio.getName(index, name);
    }    

    /**
     * Uses the same counting scheme as inputGetCount: Audio outputs plus one when Oboe is active.
     */
    public static int outputGetCount()
    {
        trace("outputGetCount:");
        if (sAudio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        return sAudio.outputGetCount() + sSupportOboe;
    }

    /**
     * Uses the same index split as inputGetName, with Audio._spkName. The Oboe-less out-of-range
     * case returns -11003 without calling logError2.
     */
    public static int outputGetName(int index, String[] name)
    {
        trace("outputGetName:" + index + "," + name);
        if (sAudio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (index < Audio._spkName.length) {
            return sAudio.outputGetName(index, name);
        } else {
            if (sSupportOboe == 1) {
                name[0] = OUTPUT_OBOE;
                name[1] = OUTPUT_OBOE;
                return 0;
            } else {
                return -11003;
            }
        }
    }

    /**
     * The OBOE id gets no special case here; every id, including OBOE, goes to Audio.
     */
    public static int outputGetStreamType(String id)
    {
        trace("outputGetStreamType:" + id);
        if (sAudio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }
        return sAudio.outputGetStreamType(id);
    }

    /**
     * Requires both sAudio and mAppCtx. The mode is returned exactly as AudioManager.getMode
     * reports it.
     */
    public static int audioManagerModeGet()
    {
        int mode;
        if (sAudio == null || mAppCtx == null) {
           logError2(11001, "audio not initialized");
           return -11001;
        }

        AudioManager am = (AudioManager) ZmfAudio.mAppCtx.
            getSystemService(Context.AUDIO_SERVICE);
        mode = am.getMode();
        trace("get audioManager mode: " + mode);
        return mode;
    }

    public static int audioManagerModeSet(int mode)
    {
        if (sAudio == null || mAppCtx == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }
        // 0 -- MODE_NORMAL, 1 -- MODE_RINGTONE, 2 -- MODE_IN_CALL, 3 -- MODE_IN_COMMUNICATION
        if (mode == MODE_NORMAL || mode == MODE_RINGTONE || mode == MODE_IN_CALL || mode == MODE_IN_COMMUNICATION ) {
            trace("audioManager set to mode: " + mode);
            String strMode = "cc_a_mode";
            int [] iMode = {mode};
            Zmf_TESSAR_RECORD(strMode, iMode, iMode.length, false);
            AudioManager am = (AudioManager) ZmfAudio.mAppCtx.
                getSystemService(Context.AUDIO_SERVICE);
            am.setMode(mode);
            return 0;
        } else {
            logError2(10001, "audiomanager mode invalid");
            return -10001;
        }
    }

    /**
     * Same checks and locking as inputSetPreferredDevice, forwarded to the Audio output side.
     */
    public static int outputSetPreferredDevice(Object deviceInfo)
    {
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (deviceInfo == null) {
            logError2(10001, "deviceInfo null");
            return -10001;
        }

        synchronized (audio) {
            return audio.outputSetPreferredDevice(deviceInfo);
        }
    }

    // start the output
    public static int outputStart(String id, int sampleRateHz, int channels)
    {
    	// As in inputStart, the entry event is recorded before the sAudio and id checks.
    	final int[] event = {-1, 105};
    	trace("outputStart:" + id + "," + sampleRateHz + "," + channels);
    	Zmf_TESSAR_RECORD("ce_event0", event, 1, false);

        int ret = 0;

        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        if (id == null) {
            logError2(11004, "no audio output id");
            return -11004;
        }

        synchronized (audio) {
            // Output has no usb branch: the only choices are Oboe playback and Audio.
            if (id.equals(OUTPUT_OBOE)) {
                ret = -1;
                if (sSupportOboe == 1) {
                    if (Oboe.startPlayback(0) == true) {
                        ret = 0;
                    }
                }
                return ret;
            } else {
                ret = audio.outputStart(id, sampleRateHz, channels);
                if (ret == 0) {
                    // For id "STREAM_MUSIC", 48000 Hz and 2 channels, this builds
                    // "OutputId:STREAM_MUSIC, SampleRateHz:48000, Channels:2".
                    String descStr = "OutputId:" + id +
                            ", SampleRateHz:" + sampleRateHz +
                            ", Channels:" + channels;
                    String [] tmpS = {"-1", "107", descStr};
                    Zmf_TESSAR_RECORD2("ce_event_cost", tmpS, 1, false);
                } else {
					final int[] event1 = {-1, 104};
					Zmf_TESSAR_RECORD("ce_event0", event1, 1, false);
				}
                return ret;
            }
        }
    }

    // stop the output
    public static int outputStop(String id)
    {
        // A failed Oboe stop returns -11004 here, where inputStop returns -1. No path in this
        // method records an event.
        trace("outputStop:" + id);

        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        int ret = 0;
        if (id == null) {
            logError2(11004, "no audio output id");
            return -11004;
        }

        synchronized (audio) {
            if (id.equals(OUTPUT_OBOE)) {
                ret = -11004;
                if (sSupportOboe == 1) {
                    if (Oboe.stopPlayback() == true) {
                        ret = 0;
                    }
                }
                return ret;
            } else {
                return audio.outputStop(id);
            }
        }
    }

    /**
     * Oboe playback is stopped first and its result is ignored; only Audio's result is returned.
     * UACMic is not touched, since this class routes only input to it.
     */
    public static int outputStopAll()
    {
        trace("outputStopAll:");
        final Audio audio = sAudio;
        if (audio == null) {
            logError2(11001, "audio not initialized");
            return -11001;
        }

        synchronized (audio) {
            if (sSupportOboe == 1) {
                Oboe.stopPlayback();
            }
            return audio.outputStopAll();
        }
    }

    // optional callback to apps to process the incoming audio frame.
    public static interface InputCallback
    {
        // outByteBuf -- application can adjust the frame data.
        public void onAudioInputFrame(String id, int sampleRateHz,
                int channels, final ByteBuffer outByteBuf, int outOffset, int outSize, int ts);
    }
    /**
     * Not synchronized. The copy-on-write set lets this run while onInput is iterating, and the
     * new callback first sees the next frame.
     */
    public static void inputAddCallback(InputCallback cb) {
        sInputCallbacks.add(cb);
    }

    public static void inputRemoveCallback(InputCallback cb) {
        sInputCallbacks.remove(cb);
    }
    /**
     * Although declared after the methods that use it, this field is initialized during class
     * initialization, before any of those static methods can run.
     */
    private static Set<InputCallback> sInputCallbacks = new CopyOnWriteArraySet<InputCallback>();

    // optional callback to apps to process the audio frame for playback.
    public static interface OutputCallback
    {
        public void onAudioOutputFrame(String id, int sampleRateHz,
                int channels, final ByteBuffer byteBuf);
    }
    public static void outputAddCallback(OutputCallback cb) {
        sOutputCallbacks.add(cb);
    }
    public static void outputRemoveCallback(OutputCallback cb) {
        sOutputCallbacks.remove(cb);
    }
    private static Set<OutputCallback> sOutputCallbacks = new CopyOnWriteArraySet<OutputCallback>();

    /**
     * App callbacks run first, in registration order, on the same buf, offset and size.
     * Zmf.onAudioInput then gets the same buffer, so any change a callback makes to the frame data
     * reaches Zmf. When sAudio is null the frame is dropped, and neither callbacks nor Zmf see it.
     */
    public static void onInput(String id, int sampleRateHz, int channels,
            ByteBuffer buf, int offset, int size, int ts)
    {
        if (sAudio == null) {
            logError("audio not initialized");
            return;
        }
        for (Iterator<InputCallback> I = sInputCallbacks.iterator(); I.hasNext(); ) {
            InputCallback cb = I.next();
            cb.onAudioInputFrame(id, sampleRateHz, channels, buf, offset, size, ts);
        }
        Zmf.onAudioInput(id, sampleRateHz, channels, buf, offset, size, ts);
    }

    /**
     * The order is the reverse of onInput: Zmf.onAudioOutput handles buf first, and
     * OutputCallbacks then see the buffer as it stands after that call.
     */
    public static void onOutput(String id, int sampleRateHz, int channels,
            ByteBuffer buf)
    {
        if (sAudio == null) {
            logError("audio not initialized");
            return;
        }
        Zmf.onAudioOutput(id, sampleRateHz, channels, buf);
        for (Iterator<OutputCallback> I = sOutputCallbacks.iterator(); I.hasNext(); ) {
            OutputCallback cb = I.next();
            cb.onAudioOutputFrame(id, sampleRateHz, channels, buf);
        }
    }

    /**
     * Forwards only to Zmf. Neither Callback listeners nor InputCallbacks are told, and the notice
     * is dropped when uninitialized.
     */
    public static void onInputDidStop(String id)
    {
        trace("onInputDidStop:" + id);
        if (sAudio == null) {
            logError("audio not initialized");
            return;
        }
        Zmf.onAudioInputDidStop(id);
    }

    /**
     * Output counterpart of onInputDidStop, with the same drop when uninitialized.
     */
    public static void onOutputDidStop(String id)
    {
        trace("onOutputDidStop:" + id);
        if (sAudio == null) {
            logError("audio not initialized");
            return;
        }
        Zmf.onAudioOutputDidStop(id);
    }

    // record test point
    public static int Zmf_TESSAR_RECORD(String Name, int[] Params, int iNum,boolean isSockStart)
    {
        // Forwards name, params, count and flag unchanged and returns Zmf's result. The callers in
        // this class ignore that result.
        return Zmf.TESSAR_RECORD(Name, Params, iNum, isSockStart);
    }

    public static int Zmf_TESSAR_RECORD2(String Name, String[] Params, int iNum, boolean isSockStart) //test point record
    {
        // String-parameter variant; callers here pass three strings: "-1", an event code and a
        // description.
        return Zmf.TESSAR_RECORD2(Name, Params, iNum, isSockStart);
    }
}
