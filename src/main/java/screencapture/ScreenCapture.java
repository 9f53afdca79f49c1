package screencapture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zenrimex.cyvabex.camera.screen.JTMediaProjectionForegroundService;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.system.AppUtils;

import app.util2.LogUtil;
import app.util2.SdkVersion;
import app.util2.SystemServices;

/**
 * 屏幕捕获类，从 VirtualDisplay 读取屏幕图像数据并转换后通知给底层
 */
public class ScreenCapture implements ImageReader.OnImageAvailableListener {

    private static final String TAG = "JTScreenCapture";

    public final Context context;
    public final Display display;
    public final int densityDpi;
    public final HandlerThread captureThread;
    public final Handler handler;
    public MediaProjection projection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;
    public final CaptureCallback callback = new CaptureCallback();

    public long lastFrameTime;
    public int frameInterval;

    public int width;
    public int height;
    public int rotation;
    public boolean starting;
    public boolean firstFrameLogged;

    /**
     * 缓存一帧 RGBA 数据的 native buffer
     */
    public ByteBuffer frameBuffer;
    /**
     * 逐行拷贝时使用的行缓存，在 rowStride 大于行宽时复用以减少 GC
     */
    public byte[] rowBuffer;
    /**
     * I420 数据 buffer
     */
    public ByteBuffer i420Buffer;

    /**
     * Keeps only the application context. Width and height come from the real display metrics. All
     * reader and projection callbacks run on the capture thread started here; stop quits that
     * thread, so an instance is not started again after stop.
     */
    public ScreenCapture(Context context) {
        this.context = context.getApplicationContext();
        this.display = SystemServices.getWindowManager(this.context).getDefaultDisplay();
        DisplayMetrics dm = AppUtils.getRealDisplayMetrics(this.context);
        densityDpi = dm.densityDpi;
        width = dm.widthPixels;
        height = dm.heightPixels;
        rotation = display.getRotation();
        captureThread = new HandlerThread("JTScreenCaptureThread");
        captureThread.start();
        handler = new Handler(captureThread.getLooper());
    }

    /**
     * 开始屏幕捕获
     */
    public void start(final MediaProjection projection) {
        // A second start while one is running, or while a reader still exists, is ignored.
        if (starting || imageReader != null) {
            return;
        }
        starting = true;
        firstFrameLogged = false;
        this.projection = projection;
        // 从此刻开始捕获
        lastFrameTime = SystemClock.elapsedRealtime();
        // 约 15 FPS
        frameInterval = 1000 / 15;
        // Zero metrics fall back to the display size. Otherwise width and height are swapped when
        // their orientation disagrees with it, e.g. 1080x2340 becomes 2340x1080 on a landscape
        // display.
        Point actualSize = new Point();
        display.getSize(actualSize);
        if (width == 0 || height == 0) {
            width = actualSize.x;
            height = actualSize.y;
        } else if ((actualSize.x > actualSize.y && width < height) ||
                (actualSize.x < actualSize.y && width > height)) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        // 重用 I420 数据缓冲区
        int size = width * height * 3 / 2;
        // Sized for I420: 1080x2340 needs 3,790,800 bytes. The buffer only grows and is kept
        // across starts.
        if (i420Buffer == null || size > i420Buffer.capacity()) {
            i420Buffer = ByteBuffer.allocateDirect(size)
                .order(ByteOrder.nativeOrder());
        }

        // Holds at most one image, so onImageAvailable must close each image before the next can
        // be acquired.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, handler);
        // The callback is registered before createVirtualDisplay, which throws on Android 14 and
        // later without one.
        this.projection.registerCallback(callback, handler);
        virtualDisplay = this.projection.createVirtualDisplay(
            ZmfVideo.CaptureScreen, width, height, densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            imageReader.getSurface(), null, handler
        );
        starting = false;
        LogUtil.debug(TAG, "start");
    }

    /**
     * Releases in order: the display stops drawing before the reader is closed, and the callback
     * is removed before projection.stop so its onStop is not logged for this stop. The engine is
     * told capture stopped even when start never ran.
     */
    public void stop() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (projection != null) {
            projection.unregisterCallback(callback);
            projection.stop();
            projection = null;
        }
        ZmfVideo.onCaptureDidStop(ZmfVideo.CaptureScreen);

        if (SdkVersion.isAtLeastAndroid10()) {
            JTMediaProjectionForegroundService.requestStopProjection(context);
        }

        captureThread.quitSafely();

        LogUtil.debug(TAG, "stop");
    }

    /**
     * Always refreshes rotation. Swaps width and height only when they disagree with the display,
     * then resizes the display and rebuilds the reader at the new size.
     */
    public void updateOrientation() {
        rotation = display.getRotation();
        if (width == 0 || height == 0) {
            return;
        }
        Point actualSize = new Point();
        display.getSize(actualSize);
        // 宽高方向已与屏幕一致，无需调整
        if ((actualSize.x > actualSize.y && width > height) ||
            (actualSize.x < actualSize.y && width < height)) {
            return;
        }
        int tmp = width;
        width = height;
        height = tmp;

        if (virtualDisplay == null) {
            return;
        }
        // Detach the surface first so the resized display never draws into the reader of the old
        // size.
        virtualDisplay.setSurface(null);
        virtualDisplay.resize(width, height, densityDpi);

        if (imageReader == null) {
            return;
        }
        // Clear the listener before closing so no callback reaches the closed reader.
        imageReader.setOnImageAvailableListener(null, null);
        imageReader.close();
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(this, handler);

        virtualDisplay.setSurface(imageReader.getSurface());
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // try-with-resources closes every acquired image, also on early returns, which the
        // one-image reader needs. acquireLatestImage drops older queued images.
        try (Image image = imageReader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            // 使用时间间隔控制帧率
            long now = SystemClock.elapsedRealtime();
            if (now - lastFrameTime < frameInterval) {
                return;
            }
            // Advance on a fixed grid instead of jumping to now, so pacing does not drift. With
            // interval 66 ms (1000 / 15 in integer math), last 1000 and now 1150: 1066, then 1132,
            // and the loop stops since 1198 > 1150.
            do {
                lastFrameTime += frameInterval;
            } while (lastFrameTime + frameInterval <= now);

            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int width = image.getWidth();
            int height = image.getHeight();
            int pixel = planes[0].getPixelStride();
            int stride = planes[0].getRowStride();
            // Bytes past each row's pixels, e.g. stride 4352 with width 1080 and 4 bytes per pixel
            // gives 32.
            int rowPadding = stride - pixel * width;
            // 判断数据是否满足转换要求
            if (buffer.remaining() < pixel * width * height) {
                return;
            }
            // 按需分配帧缓冲区
            try {
                // Grows only; a smaller frame reuses the larger buffer.
                if (frameBuffer == null || frameBuffer.capacity() < pixel * width * height) {
                    frameBuffer = ByteBuffer.allocateDirect(pixel * width * height)
                        .order(ByteOrder.nativeOrder());
                }
            } catch (Throwable t) {
                LogUtil.error(TAG, "allocate buffer frame fail" + t);
                // 分配失败（如 OOM）时丢弃本帧
                return;
            }
            // 重置重用的 frame buffer
            ((Buffer) frameBuffer).position(0);
            // 处理当前帧数据
            if (rowPadding == 0) {
                ((Buffer) buffer).limit(buffer.position() + pixel * width * height);
                // The source was limited to exactly one frame, so this bulk put copies no trailing
                // bytes.
                frameBuffer.put(buffer);
            } else {
                if ( rowBuffer == null || rowBuffer.length < stride) {
                    rowBuffer = new byte[stride];
                }
                // Copy each padded row, keeping only width * pixel bytes of it.
                for (int i = 0; i < height; i++) {
                    buffer.get(rowBuffer, 0, Math.min(stride, buffer.remaining()));
                    frameBuffer.put(rowBuffer, 0, width * pixel);
                }
            }

            int turn = 0;
            // A frame whose rotation or size differs from the fields is dropped. Only a rotation
            // change schedules updateOrientation; a size mismatch alone waits until the fields
            // match.
            if (!(display.getRotation() == rotation && this.width == width && this.height == height)) {
                if (display.getRotation() != rotation) {
                    // 方向已变化，异步更新捕获尺寸
                    handler.post(this::updateOrientation);
                }
            } else {
                // Rotation 0 to 3 becomes 0, 90, 180 or 270 degrees.
                turn = rotation * 90;
                // 直接复用 I420 Buffer
                ZmfVideo.convertToI420(i420Buffer, ImageFormat.RGB_565, frameBuffer,
                    width, height, turn);
                // 90 becomes 270 and 270 becomes 90. The swapped local sizes are also what the
                // first-frame log prints.
                if (turn == 90 || turn == 270) {
                    // 90/270 度时补偿 180 度并交换宽高
                    turn += 180;
                    turn %= 360;
                    int xar = height;
                    height = width;
                    width = xar;
                }
                ZmfVideo.onCapture(ZmfVideo.CaptureScreen, 0, turn, 0, width, height, i420Buffer);
            }
            // Logged once per start, also for a frame dropped above.
            if (!firstFrameLogged) {
                LogUtil.debug(TAG, "onFirstFramePreview=" + width + "x" + height);
                firstFrameLogged = true;
            }
        } catch (Throwable t) {
            // Any failure drops only this frame; the listener stays registered.
            LogUtil.errorWithThrowable(TAG, "onImageAvailable fail", t);
        }
    }

    /**
     * Only logs. None of these events stops or resizes the capture.
     */
    public static class CaptureCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            LogUtil.debug(TAG, "onStop");
        }

        @Override
        public void onCapturedContentResize(int width, int height) {
            LogUtil.debug(TAG, "onCapturedContentResize:" + width + "x" + height);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            LogUtil.debug(TAG, "onCapturedContentVisibilityChanged:" + isVisible);
        }
    }
}
