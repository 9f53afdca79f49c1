package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the media engine (native code that can't be had here). It is a device stand-in:
 * it takes the engine calls, keeps their state (observers, codecs, audio streams), passes events
 * to observers and converts frames to I420 where it can. No media leaves the device.
 */
public final class Zmf {
    /** The engine's main-thread handler. */
    public static final Handler _handler = new Handler(Looper.getMainLooper());
    private static final List<ZmfObserver> OBSERVERS = new CopyOnWriteArrayList<>();
    private static final Map<String, Class<?>> CODECS = new HashMap<>();
    private static final Map<String, Integer> AUDIO = new HashMap<>();
    private static Context context;
    private static int lastError;

    private Zmf() {
    }

    public static int initialize(Context ctx) {
        if (ctx == null) {
            return -1;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return 0;
    }

    public static void terminate() {
        context = null;
        AUDIO.clear();
    }

    public static String getVersion() {
        return "standin-1.0";
    }

    /** The engine's build traits; this stand-in has no native camera, Oboe or USB audio driver. */
    public static String zmfTraits() {
        return "";
    }

    public static void addObserver(ZmfObserver observer) {
        if (!OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public static void removeObserver(ZmfObserver observer) {
        OBSERVERS.remove(observer);
    }

    /** Sends an event (type and JSON details) to every observer on the main thread. */
    public static void sendMessage(int type, JSONObject info) {
        _handler.post(() -> {
            for (ZmfObserver observer : OBSERVERS) {
                observer.handleNotification(type, info);
            }
        });
    }

    public static void zmfLog(int level, String message) {
        Log.println(level >= 3 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, "Zmf", String.valueOf(message));
    }

    public static void zmfSetError(int code, String message) {
        lastError = code;
        zmfLog(3, message);
    }

    public static void audioErrorOccurred(String detail, int code) {
        zmfSetError(code, detail);
        JSONObject info = new JSONObject();
        try {
            info.put("detail", detail);
            info.put("code", code);
        } catch (org.json.JSONException ignored) {
        }
        sendMessage(code, info);
    }

    public static int TESSAR_RECORD(String name, int[] params, int count, boolean sockStart) {
        return 0;
    }

    public static int TESSAR_RECORD2(String name, String[] params, int count, boolean sockStart) {
        return 0;
    }

    public static synchronized void codecRegister(String mime, Class<?> type) {
        CODECS.put(mime, type);
    }

    public static synchronized void codecDeregister(String mime) {
        CODECS.remove(mime);
    }

    public static synchronized Class<?> codecGetClass(String mime) {
        return CODECS.get(mime);
    }

    /** Counts input audio of a stream; nothing is sent anywhere. */
    public static synchronized void onAudioInput(String id, int sampleRateHz, int channels, ByteBuffer buf, int offset,
                                                 int size, int ts) {
        AUDIO.merge("in:" + id, size, Integer::sum);
    }

    public static synchronized void onAudioInputDidStop(String id) {
        AUDIO.remove("in:" + id);
        sendMessage(5, new JSONObject());
    }

    /** Fills an output buffer with silence: no remote audio reaches this device. */
    public static void onAudioOutput(String id, int sampleRateHz, int channels, ByteBuffer buf) {
        if (buf != null) {
            for (int i = buf.position(); i < buf.limit(); i++) {
                buf.put(i, (byte) 0);
            }
        }
    }

    public static synchronized void onAudioOutputDidStop(String id) {
        AUDIO.remove("out:" + id);
    }

    /** Capture enhancement (beauty, denoise) is not done here. */
    public static int onCaptureEnhance(int effect, String params) {
        return -1;
    }

    /** 0 when a capture has delivered frames. */
    public static int IsOnVideoCaptureSuccess(String captureId) {
        return ZmfVideo.hasFrames(captureId) ? 0 : -1;
    }

    /**
     * Converts a frame to I420, cropped to {@code cropped} from (left, top); NV21 and I420 sources,
     * without rotation. Non-zero when the frame can't be converted here.
     */
    public static int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int rotate,
                                    int left, int top, int[] cropped) {
        return ZmfVideo.toI420(dst, format, src, width, height, rotate, left, top, cropped[0], cropped[1]);
    }

    static Context context() {
        return context;
    }
}
