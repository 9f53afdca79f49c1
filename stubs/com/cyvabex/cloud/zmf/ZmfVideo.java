package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Log;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the media engine's video side (native code that can't be had here). Captured
 * frames are converted to I420 and handed to the render callbacks as a local preview; render calls
 * act on the views (Render); orientation and capture state are kept. No video leaves the device.
 */
public final class ZmfVideo {
    /** Capture ids of the cameras, set by VideoCapture when it finds them. */
    public static String CAPTURE_FRONT = "";
    public static String CAPTURE_BACK = "";
    /** Capture id of the screen. */
    public static String CaptureScreen = "Screen";
    /** Current screen orientation in degrees. */
    public static int sScreenOrient = 0;

    private static final Map<Integer, RenderCallback> CALLBACKS = new HashMap<>();
    private static final Set<String> CAPTURING = new HashSet<>();
    private static int nextCallback;
    private static int deviceOrientation;
    private static boolean displayListener;
    private static Object screenProjection;

    private ZmfVideo() {
    }

    /** Receives each frame to render: id, source type, angle, mirror, size, I420 data, time. */
    public interface RenderCallback {
        boolean onFrame(String id, int sourceType, int angle, int mirror, int width, int height, ByteBuffer data,
                        int timeStampMs);
    }

    public static int initialize(Context context) {
        return Zmf.initialize(context);
    }

    public static void enableDisplayListener(boolean enable) {
        displayListener = enable;
    }

    public static String CaptureFront() {
        return CAPTURE_FRONT;
    }

    public static String CaptureBack() {
        return CAPTURE_BACK;
    }

    public static void logDebug(String message) {
        Log.d("ZmfVideo", String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i("ZmfVideo", String.valueOf(message));
    }

    public static void logWarn(String message) {
        Log.w("ZmfVideo", String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e("ZmfVideo", String.valueOf(message));
    }

    public static int Zmf_TESSAR_RECORD(String name, int[] params, int count, boolean sockStart) {
        return Zmf.TESSAR_RECORD(name, params, count, sockStart);
    }

    // ---------------------------------------------------------------- orientation

    public static void screenOrientation(int degrees) {
        sScreenOrient = ((degrees % 360) + 360) % 360;
    }

    public static int deviceOrientation() {
        return deviceOrientation;
    }

    public static int renderOrientation() {
        return (360 - sScreenOrient) % 360;
    }

    public static int captureOrientation() {
        return sScreenOrient;
    }

    // ---------------------------------------------------------------- capture

    /** A captured I420 frame (width, height) goes to the render callbacks as a local preview. */
    public static void onCapture(String captureId, int face, int imageAngle, int captureAngle, int width, int height,
                                 ByteBuffer i420) {
        synchronized (CAPTURING) {
            CAPTURING.add(captureId);
        }
        RenderCallback[] callbacks;
        synchronized (CALLBACKS) {
            callbacks = CALLBACKS.values().toArray(new RenderCallback[0]);
        }
        int mirror = face == 1 ? 1 : 0;
        for (RenderCallback callback : callbacks) {
            callback.onFrame(captureId, 0, (imageAngle + captureAngle) % 360, mirror, width, height, i420, 0);
        }
    }

    public static void onCapture(String captureId, int face, int imageAngle, int captureAngle, int[] size,
                                 ByteBuffer i420) {
        onCapture(captureId, face, imageAngle, captureAngle, size[0], size[1], i420);
    }

    public static void onCaptureDidStop(String captureId) {
        synchronized (CAPTURING) {
            CAPTURING.remove(captureId);
        }
    }

    static boolean hasFrames(String captureId) {
        synchronized (CAPTURING) {
            return CAPTURING.contains(captureId);
        }
    }

    public static void onErrorOccurred(String detail, int code) {
        Zmf.audioErrorOccurred(detail, code);
    }

    /** Takes the screen projection that ZmfActivity got (null when it was refused). */
    public static void createScreenCapture(Object projection, Object options) {
        screenProjection = projection;
        if (projection == null) {
            logError("screen capture refused");
        }
    }

    /** Converts a frame (NV21 or I420) to I420; non-zero when it can't be converted here. */
    public static int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int rotate) {
        return toI420(dst, format, src, width, height, rotate, 0, 0, width, height);
    }

    /** As above, from an image plane with the given row and pixel strides; size gets the output size. */
    public static int convertToI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int rotate,
                                    int rowStride, int pixelStride, int[] size) {
        if (rowStride != width || pixelStride != 1) {
            return -1;
        }
        size[0] = width;
        size[1] = height;
        return toI420(dst, format, src, width, height, rotate, 0, 0, width, height);
    }

    static int toI420(ByteBuffer dst, int format, ByteBuffer src, int width, int height, int rotate, int left, int top,
                      int outWidth, int outHeight) {
        boolean nv21 = format == ImageFormat.NV21;
        boolean i420 = format == ImageFormat.YUV_420_888 || format == ImageFormat.YV12;
        if (dst == null || src == null || rotate % 360 != 0 || !(nv21 || i420)
                || dst.capacity() < outWidth * outHeight * 3 / 2 || src.capacity() < width * height * 3 / 2) {
            return -1;
        }
        int chromaW = width / 2;
        int chromaH = height / 2;
        int frame = width * height;
        int out = 0;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                dst.put(out++, src.get((top + y) * width + left + x));
            }
        }
        for (int plane = 0; plane < 2; plane++) {
            for (int y = 0; y < outHeight / 2; y++) {
                for (int x = 0; x < outWidth / 2; x++) {
                    int cx = left / 2 + x;
                    int cy = top / 2 + y;
                    int index = nv21
                            ? frame + cy * width + cx * 2 + (plane == 0 ? 1 : 0)
                            : frame + plane * chromaW * chromaH + cy * chromaW + cx;
                    dst.put(out++, src.get(index));
                }
            }
        }
        return 0;
    }

    /** Converts I420 to RGBA (format 15) for a bitmap. */
    public static int convertFromI420(ByteBuffer dst, int format, ByteBuffer i420, int width, int height) {
        if (dst == null || i420 == null || dst.capacity() < width * height * 4 || i420.capacity() < width * height * 3 / 2) {
            return -1;
        }
        int frame = width * height;
        int chroma = frame / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = (i420.get(y * width + x) & 0xff) - 16;
                int c = (y / 2) * (width / 2) + x / 2;
                int u = (i420.get(frame + c) & 0xff) - 128;
                int v = (i420.get(frame + chroma + c) & 0xff) - 128;
                int r = clamp((298 * lum + 409 * v + 128) >> 8);
                int g = clamp((298 * lum - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * lum + 516 * u + 128) >> 8);
                int o = (y * width + x) * 4;
                dst.put(o, (byte) r).put(o + 1, (byte) g).put(o + 2, (byte) b).put(o + 3, (byte) 0xff);
            }
        }
        return 0;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    // ---------------------------------------------------------------- render

    public static int renderAddCallback(RenderCallback callback) {
        synchronized (CALLBACKS) {
            CALLBACKS.put(++nextCallback, callback);
            return nextCallback;
        }
    }

    public static int renderRemoveCallback(int handle) {
        synchronized (CALLBACKS) {
            return CALLBACKS.remove(handle) == null ? -1 : 0;
        }
    }

    /** A view to render into; there is no GL renderer here, so it is a texture view. */
    public static Object surfaceView(Context context) {
        return textureView(context, Bitmap.Config.ARGB_8888);
    }

    /** The engine's texture view (ZmfTextureView in this package), found by name as the native engine finds it. */
    public static Object textureView(Context context, Bitmap.Config config) {
        try {
            java.lang.reflect.Constructor<?> constructor = Class.forName("com.cyvabex.cloud.zmf.ZmfTextureView")
                    .getDeclaredConstructor(Context.class, Bitmap.Config.class);
            constructor.setAccessible(true);
            return constructor.newInstance(context, config);
        } catch (ReflectiveOperationException e) {
            logError("no texture view: " + e);
            return null;
        }
    }

    private static Render render(Object view) {
        return view instanceof Render ? (Render) view : null;
    }

    public static int renderAdd(Object view, String id, int order, int fullMode) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderAdd(id, order, fullMode);
    }

    public static int renderRemove(Object view, String id) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderRemove(id);
    }

    public static int renderRemoveAll(Object view) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderRemoveAll();
    }

    public static int renderReplace(Object view, String id, String replacedId) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderReplace(id, replacedId);
    }

    public static int renderMirror(Object view, String id, int mirror) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderMirror(id, mirror);
    }

    public static int renderRotate(Object view, int angle) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderRotate(angle);
    }

    public static int renderStart(Object view) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderStart();
    }

    public static int renderStop(Object view) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderStop();
    }

    public static int renderEffect(Object view, String id, int effect, JSONObject params, Object[] objs) {
        Render render = render(view);
        return render == null ? -1 : render.videoRenderEffect(id, effect, params, objs);
    }

    /** The view's render events; observers get them as engine events. */
    public static void onRenderDidStart(Object view, int sourceType, String id, int width, int height, int angle) {
        renderEvent(20, id, width, height, angle);
    }

    public static void onRenderDidResize(Object view, int sourceType, String id, int width, int height, int angle) {
        renderEvent(21, id, width, height, angle);
    }

    public static void onRenderDidReceive(Object view, int sourceType, String id, int width, int height, int angle) {
    }

    public static void onRenderRequestRemove(Object view, int sourceType, String id) {
        renderEvent(22, id, 0, 0, 0);
    }

    private static void renderEvent(int type, String id, int width, int height, int angle) {
        JSONObject info = new JSONObject();
        try {
            info.put("renderId", id).put("width", width).put("height", height).put("angle", angle);
        } catch (org.json.JSONException ignored) {
        }
        Zmf.sendMessage(type, info);
    }
}
