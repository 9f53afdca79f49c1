package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.media.AudioManager;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the media engine's Android audio devices (the part of the engine that drives the
 * microphone and the speaker streams). It names the inputs and outputs ZmfAudio asks for, keeps
 * the preferred devices and one stream per started id, and runs each stream as a device does:
 * every 10 ms an input hands a frame of silence to ZmfAudio.onInput and an output takes a frame
 * from ZmfAudio.onOutput. No sound is recorded or played.
 */
final class Audio {
    /** Input ids, in the order inputGetName reports them. */
    static final String[] _micName = {
            ZmfAudio.INPUT_DEFAULT, ZmfAudio.INPUT_MIC, ZmfAudio.INPUT_VOICE_RECOGNITION,
            ZmfAudio.INPUT_VOICE_COMMUNICATION, ZmfAudio.INPUT_VOICE_CALL, ZmfAudio.INPUT_VOICE_DOWNLINK,
            ZmfAudio.INPUT_VOICE_UPLINK, ZmfAudio.INPUT_CAMCORDER};
    /** Output ids, in the order outputGetName reports them; each names an AudioManager stream. */
    static final String[] _spkName = {
            ZmfAudio.OUTPUT_VOICE_CALL, ZmfAudio.OUTPUT_SYSTEM, ZmfAudio.OUTPUT_RING, ZmfAudio.OUTPUT_MUSIC,
            ZmfAudio.OUTPUT_ALARM, ZmfAudio.OUTPUT_NOTIFICATION, ZmfAudio.OUTPUT_DTMF};
    private static final int[] STREAM_TYPES = {
            AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_DTMF};

    private final Context context;
    private final Map<String, Stream> inputs = new HashMap<>();
    private final Map<String, Stream> outputs = new HashMap<>();
    private int audioSessionId;
    private Object preferredInput;
    private Object preferredOutput;

    private Audio(Context context) {
        this.context = context;
    }

    static Audio create(Context context) {
        return context == null ? null : new Audio(context);
    }

    int inputGetCount() {
        return _micName.length;
    }

    int inputGetName(int index, String[] name) {
        if (index < 0 || index >= _micName.length) {
            ZmfAudio.logError2(11003, "android audio inputGetName: failed");
            return -11003;
        }
        name[0] = _micName[index];
        name[1] = _micName[index];
        return 0;
    }

    int inputSetPreferredDevice(Object device) {
        preferredInput = device;
        return 0;
    }

    /** The session of the capture streams, made once from the AudioManager. */
    int inputGetAudioSessionId() {
        if (audioSessionId == 0) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioSessionId = am != null ? am.generateAudioSessionId() : 0;
        }
        return audioSessionId;
    }

    int inputStart(String id, int sampleRateHz, int channels, int aecMode, int agcMode) {
        if (inputs.containsKey(id)) {
            return 0;
        }
        if (sampleRateHz <= 0 || channels <= 0) {
            ZmfAudio.logError2(10001, "android audio inputStart: invalid format");
            return -10001;
        }
        Stream stream = new Stream(id, sampleRateHz, channels, true);
        inputs.put(id, stream);
        stream.start();
        ZmfAudio.inputDidStart(id, sampleRateHz, channels);
        return 0;
    }

    int inputStop(String id) {
        Stream stream = inputs.remove(id);
        if (stream == null) {
            return -1;
        }
        stream.stop();
        ZmfAudio.onInputDidStop(id);
        return 0;
    }

    int inputStopAll() {
        for (String id : inputs.keySet().toArray(new String[0])) {
            inputStop(id);
        }
        return 0;
    }

    int outputGetCount() {
        return _spkName.length;
    }

    int outputGetName(int index, String[] name) {
        if (index < 0 || index >= _spkName.length) {
            ZmfAudio.logError2(11003, "android audio outputGetName: failed");
            return -11003;
        }
        name[0] = _spkName[index];
        name[1] = _spkName[index];
        return 0;
    }

    /** The AudioManager stream of an output id; the voice-call stream for an unknown id. */
    int outputGetStreamType(String id) {
        for (int i = 0; i < _spkName.length; i++) {
            if (_spkName[i].equals(id)) {
                return STREAM_TYPES[i];
            }
        }
        return AudioManager.STREAM_VOICE_CALL;
    }

    int outputSetPreferredDevice(Object deviceInfo) {
        preferredOutput = deviceInfo;
        return 0;
    }

    int outputStart(String id, int sampleRateHz, int channels) {
        if (outputs.containsKey(id)) {
            return 0;
        }
        if (sampleRateHz <= 0 || channels <= 0) {
            ZmfAudio.logError2(10001, "android audio outputStart: invalid format");
            return -10001;
        }
        Stream stream = new Stream(id, sampleRateHz, channels, false);
        outputs.put(id, stream);
        stream.start();
        ZmfAudio.outputDidStart(id, sampleRateHz, channels);
        return 0;
    }

    int outputStop(String id) {
        Stream stream = outputs.remove(id);
        if (stream == null) {
            return -1;
        }
        stream.stop();
        ZmfAudio.onOutputDidStop(id);
        return 0;
    }

    int outputStopAll() {
        for (String id : outputs.keySet().toArray(new String[0])) {
            outputStop(id);
        }
        return 0;
    }

    /** One started input or output: a thread that moves a 10 ms frame of 16-bit PCM each tick. */
    private static final class Stream implements Runnable {
        private final String id;
        private final int sampleRateHz;
        private final int channels;
        private final boolean input;
        private volatile boolean running;
        private Thread thread;

        Stream(String id, int sampleRateHz, int channels, boolean input) {
            this.id = id;
            this.sampleRateHz = sampleRateHz;
            this.channels = channels;
            this.input = input;
        }

        void start() {
            running = true;
            thread = new Thread(this, (input ? "ZmfAudioIn-" : "ZmfAudioOut-") + id);
            thread.setDaemon(true);
            thread.start();
        }

        void stop() {
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void run() {
            int size = sampleRateHz / 100 * channels * 2;
            ByteBuffer frame = ByteBuffer.allocateDirect(size);
            long start = System.currentTimeMillis();
            while (running) {
                frame.clear();
                int ts = (int) (System.currentTimeMillis() - start);
                if (input) {
                    for (int i = 0; i < size; i++) {
                        frame.put(i, (byte) 0);
                    }
                    ZmfAudio.onInput(id, sampleRateHz, channels, frame, 0, size, ts);
                } else {
                    ZmfAudio.onOutput(id, sampleRateHz, channels, frame);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
