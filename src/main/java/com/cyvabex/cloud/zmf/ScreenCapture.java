/*
 * Captures the device screen through a MediaProjection and turns each frame into I420 video for
 * ZmfVideo.onCapture, with optional playback-audio capture fed to ZmfAudio. If start() runs before
 * a projection exists, it launches ZmfActivity and saves the requested size, fps and audio flag in
 * fields with mIsStarting set. createScreenCapture() later receives the projection and replays
 * start() with those saved values. Once running, a virtual display mirrors the screen into an RGBA
 * ImageReader, and a private Looper thread delivers ImageAvailableListener callbacks. The listener
 * throttles frames, strips row padding, converts the frame and rebuilds the reader when the screen
 * turns. stop() tears all of this down; mStarted is the flag both the audio thread and the
 * listener check to end their work.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenCapture {
    /**
     * Auto-mirror makes the virtual display show the default display's content.
     */
    private static final int VIRTUAL_DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    private MediaProjectionStopCallback mMediaProjectionStopCallback;
    /**
     * Static, so every instance shares one projection; createScreenCapture sets it, and stop and
     * destroyScreenCapture stop and clear it.
     */
    private static MediaProjection sMediaProjection;
    /**
     * mDisplay1 comes from the constructor and mDisplay2 from the context in createScreenCapture;
     * mDisplay2 is preferred whenever it is non-null.
     */
    private Display mDisplay1 = null;
    private Display mDisplay2 = null;
    /**
     * Rotation in degrees, built as getRotation() * 90, so 0, 90, 180 or 270.
     */
    private int mScreenOrient = 0;
    private Point mSize = new Point();
    Context _appCxt;
    /**
     * Boxed Booleans that the constructor sets to false. mStarted is the loop condition of the
     * audio thread and the gate of the image listener.
     */
    private Boolean mStarted, mIsStarting;
    /**
     * Handler on the capture Looper thread created in start; message 1000 makes that looper quit.
     */
    private Handler mHandler;
    /**
     * mWidth and mHeight hold the requested render size while waiting for permission. After start
     * they hold the 16-aligned capture size, and the listener swaps them when the screen turns by
     * 90 or 270 degrees.
     */
    private int mWidth;
    private int mHeight;
    private int mFps;
    private boolean mMixAudio;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;
    /**
     * I420 output reused for every frame; start replaces it only when a larger size is needed.
     */
    ByteBuffer _bufI420;
    /**
     * Tightly packed RGBA copy of the current frame with row padding removed; it grows to the
     * largest frame seen.
     */
    ByteBuffer _tempBuf;
    /**
     * Scratch array that holds one padded row during the row-by-row copy.
     */
    byte[] _midBuf;
    /**
     * Format code passed to convertToI420 with the RGBA data; start sets it to 4.
     */
    int _format;
    /**
     * mLastTimeMs and mDurationMs form the frame-pacing grid used by the image listener.
     */
    private long mLastTimeMs;
    private int mDurationMs;
    /**
     * Mirrors the accelerometer-rotation system setting; it stays 1 when the setting cannot be
     * read.
     */
    private int _enableRotate = 1;
    private ContentObserver _observer = null;

    /**
     * Called once in start and again on each change notification from _observer.
     */
    private void onAccelerometerRotationChange() {
        try {
            _enableRotate = Settings.System.getInt(_appCxt.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);//0关闭；1打开
        } catch (Settings.SettingNotFoundException e) {
            _enableRotate = 1;
            e.printStackTrace();
        }
    }

    /**
     * Needs sMediaProjection to be set, and playback capture needs API 29. Returns 0 once the
     * reader thread is running. Each early negative return releases the AudioRecord first. start
     * calls it only after mStarted is true, because the reader loop runs only while mStarted
     * holds.
     */
    @SuppressLint("NewApi")
    public int captureAudio() {
        AudioCaptureCompat.prepare();
        AudioPlaybackCaptureConfiguration.Builder configBuilder = AudioPlaybackCaptureFactory.newCaptureConfigBuilder(ScreenCapture.sMediaProjection);
        // Only playback tagged with media usage is captured.
        configBuilder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
        AudioRecord.Builder recordBuilder = new AudioRecord.Builder().setAudioPlaybackCaptureConfig(configBuilder.build());
        // 16 kHz, mono, 16-bit PCM, so each sample is 2 bytes.
        recordBuilder.setAudioFormat(new AudioFormat.Builder().setSampleRate(16000).
                setEncoding(AudioFormat.ENCODING_PCM_16BIT).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build());

        final AudioRecord record = recordBuilder.build();

        // Checked before startRecording: a record that is already active or failed to initialize
        // is rejected.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            ZmfAudio.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 164, 1}, 1, false);
            ZmfAudio.logError("AudioCapture is using");
            record.release();
            return -11509;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            ZmfAudio.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 163, 1}, 1, false);
            ZmfAudio.logError("AudioCapture state !=  STATE_INITIALIZED");
            record.release();
            return -11507;
        }
        record.startRecording();
        // startRecording can return without error yet leave the record idle, so the state is
        // checked again.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            ZmfAudio.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 165, 1}, 1, false);
            ZmfAudio.logError("AudioRecord not recording");
            record.release();
            return -11510;
        }
        // The reader thread owns the AudioRecord from here on and releases it when it ends.
        mAudioCapture = new Thread(new Runnable() {
            @Override
            public void run() {
                int channels = record.getChannelCount();
                int sampleRate = record.getSampleRate();
                // The capacity is the value of getBufferSizeInFrames() used as a byte count. For
                // example, 1280 gives 1280 bytes, or 640 samples, which is 40 ms at 16 kHz.
                ByteBuffer audioFrame = ByteBuffer.allocateDirect(record.getBufferSizeInFrames())
                        .order(ByteOrder.nativeOrder());
                while (mStarted) {
                    int offset = 0;
                    int size = 0;
                    // Fills the whole buffer before delivering it. A negative read result ends the
                    // fill early, and a stop ends it as soon as mStarted turns false.
                    while (mStarted && offset < audioFrame.capacity() && size >= 0) {
                        // position(offset) makes read write after the bytes already received.
                        size = record.read(audioFrame.position(offset), audioFrame.capacity() - offset);
                        if (size >= 0) {
                            offset += size;
                        }
                    }
                    // A buffer cut short by a stop is not delivered.
                    if (mStarted) {
                        ZmfAudio.onInput("ScreenAudio", sampleRate, channels, audioFrame, 0, 0, 0);
                    }
                }
                // stop() joins this thread, so the record is stopped, onInputDidStop is reported
                // and the record released before stop() goes on.
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    ZmfAudio.logError("AudioCapture stop failed: " + e.getMessage());
                }
                ZmfAudio.onInputDidStop("ScreenAudio");
                record.release();
            }
        });
        mAudioCapture.start();

        return 0;
    }

    Thread mAudioCapture;

    /**
     * Receives the projection from the permission flow; a null projection means refusal and is
     * reported as message 35 with false. Returns 0 on success and -1 on refusal.
     */
    public int createScreenCapture(MediaProjection projection, Context context) {
        if (context != null) {
            mDisplay2 = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        } else {
            mDisplay2 = null;
        }
        if (projection == null) {
            mIsStarting = false;
            try {
                JSONObject info = new JSONObject();
                info.put("screenPermisssionRequest", false);
                Zmf.sendMessage(35, info);
            } catch (JSONException e) {
                e.printStackTrace();
                Zmf.zmfLog(3, e.getLocalizedMessage());
            }
            return -1;
        }
        // stop() returns early unless capture is running, so an idle previous projection is simply
        // replaced here.
        if (sMediaProjection != null) {
            stop();
        }
        sMediaProjection = projection;
        ZmfVideo.logInfo("create screen capture");
        // mIsStarting is cleared first so that the replayed start takes the full capture path and
        // does not launch the activity again.
        if (mIsStarting) {
            mIsStarting = false;
            start(mWidth, mHeight, mFps, mMixAudio);
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public int destroyScreenCapture() {
        stop();
        if (sMediaProjection != null) {
            if (mMediaProjectionStopCallback != null) {
                sMediaProjection.unregisterCallback(mMediaProjectionStopCallback);
                mMediaProjectionStopCallback = null;
            }
            sMediaProjection.stop();
            sMediaProjection = null;
            ZmfVideo.logInfo("destroy screen capture");
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public int start(int renderWidth, int renderHeight, int fps, boolean mixAudio) {
        if (mStarted) {
            ZmfVideo.logError("screen capture already started.");
            return -12001;
        }
        // Clamps fps to 1 to 30, and a non-positive value becomes 4. For example, 60 becomes 30
        // with 33 ms frames, and 0 becomes 4 with 250 ms frames.
        if (fps <= 0) {
            fps = 4;
        } else if (fps > 30) {
            fps = 30;
        }
        mFps = fps;
        mLastTimeMs = SystemClock.elapsedRealtime();
        mDurationMs = 1000 / mFps;
        if (sMediaProjection == null) {
            // The activity is launched only on the first pending request; repeated calls just
            // update the saved parameters.
            if (!mIsStarting) {
                try {
                    Intent intent = new Intent(_appCxt, ZmfActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(_appCxt, ZmfActivity.class);
                    _appCxt.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ZmfVideo.onErrorOccurred("{\"type\":\"Screen\",\"detail\":\" failed to start ZmfActivity\"}", 12506);
                    return -1;
                }
            }
            // The saved values are replayed by createScreenCapture when the projection arrives.
            mIsStarting = true;
            mWidth = renderWidth;
            mHeight = renderHeight;
            mMixAudio = mixAudio;
            return 0;
        }
        mIsStarting = false;
        // 监听横竖屏切换
        onAccelerometerRotationChange();
        // Change notifications run on Zmf._handler and refresh _enableRotate.
        _observer = new ContentObserver(Zmf._handler) {
            @Override
            public void onChange(boolean selfChange) {
                onAccelerometerRotationChange();
            }
        };
        try {
            JSONObject info = new JSONObject();
            info.put("screenPermisssionRequest", true);
            // Message 35 with true reports that permission was granted.
            Zmf.sendMessage(35, info);
        } catch (JSONException e) {
            e.printStackTrace();
            Zmf.zmfLog(3, e.getLocalizedMessage());
        }
        // 设置横竖屏监听器
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        _appCxt.getContentResolver().registerContentObserver(uri, false, _observer);
        if (mDisplay2 != null) {
            mScreenOrient = mDisplay2.getRotation() * 90;
            mDisplay2.getRealSize(mSize);
        } else {
            mScreenOrient = mDisplay1.getRotation() * 90;
            mDisplay1.getRealSize(mSize);
        }
        // Scales by sqrt(screen area / render area), at least 1, so the capture is never upscaled.
        // Each side is then rounded to the nearest multiple of 16. For example, a 1080x2340 screen
        // with a 640x480 request gives a ratio of about 2.868; 376+8 and 815+8 mask to 384x816.
        if (renderWidth != 0 && renderHeight != 0) {
            double toRenderRate = Math.max(Math.sqrt((mSize.x * mSize.y)
                    / (double) (renderWidth * renderHeight)), 1);
            mWidth = ((int) (mSize.x / toRenderRate) + 8) & (~0xf);
            mHeight = ((int) (mSize.y / toRenderRate) + 8) & (~0xf);
        } else {
            mWidth = (mSize.x + 8) & (~0xf);
            mHeight = (mSize.y + 8) & (~0xf);
        }

        // For 384x816 this is 313344 * 3 / 2 = 470016 bytes.
        int size = mWidth * mHeight * 3 / 2;// I420
        if (_bufI420 == null || size > _bufI420.capacity()) {
            _bufI420 = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            if (_bufI420 == null) {
                ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 206, 2}, 1, false);
                ZmfVideo.logError("Failed to allocateDirect()");
                return -1;
            }
        }
        try {
            // The reader holds at most two images, so the listener must close each image it
            // acquires.
            mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
        } catch (Exception e) {
            ZmfVideo.onErrorOccurred("{\"type\":\"Screen\",\"detail\":\" screen capture " + e.getLocalizedMessage() + "\"}", 12508);
            return -1;
        }
        _format = 4;

        // The latch makes this thread wait until mHandler is assigned, because mHandler is used
        // for the projection and image callbacks below.
        final CountDownLatch handlerReady = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int what = msg.what;
                        switch (what) {
                            case 1000: {
                                Looper.myLooper().quit();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                };
                handlerReady.countDown();
                Looper.loop();
            }
        }.start(); // Looper thread that delivers the image and projection callbacks
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Registered once per projection; onStop is delivered on the capture looper.
        if (mMediaProjectionStopCallback == null) {
            mMediaProjectionStopCallback = new MediaProjectionStopCallback();
            sMediaProjection.registerCallback(mMediaProjectionStopCallback, mHandler);
        }

        try {
            // Created at 400 dpi, drawing into the reader's surface.
            mVirtualDisplay = sMediaProjection.createVirtualDisplay(ZmfVideo.CaptureScreen, mWidth, mHeight, 400,
                    VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, null);
        } catch (Exception e) {
            ZmfVideo.onErrorOccurred("{\"type\":\"Screen\",\"detail\":\" screen capture " + e.getLocalizedMessage() + "\"}", 12507);
            mImageReader.close();
            mImageReader = null;
            _appCxt.getContentResolver().unregisterContentObserver(_observer);
            _observer = null;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1000);
                mHandler = null;
            }
            if (mMediaProjectionStopCallback != null) {
                sMediaProjection.unregisterCallback(mMediaProjectionStopCallback);
                mMediaProjectionStopCallback = null;
            }
            return -1;
        }
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
        mImageReader.acquireLatestImage();

        // Set before captureAudio because the audio loop exits at once while mStarted is false.
        mStarted = true;
        ZmfVideo.logInfo("screen capture started");
        // An audio failure is reported, but video capture stays running and start still returns 0.
        if (mixAudio) {
            try {
                captureAudio();
            } catch (Exception e) {
                ZmfVideo.onErrorOccurred("{\"type\":\"Screen\",\"detail\":\" audio capture " + e.getLocalizedMessage() + "\"}", 12507);
            }
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public int stop() {
        if (!mStarted) {
            return -12035;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
            mImageReader.close();
            mImageReader = null;
        }

        if (_observer != null) {
            _appCxt.getContentResolver().unregisterContentObserver(_observer);
            _observer = null;
        }

        if (mStarted) {
            // Cleared before the join so the audio thread's loops can exit.
            mStarted = false;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1000);
                mHandler = null;
            }
            if (sMediaProjection != null) {
                if (mMediaProjectionStopCallback != null) {
                    sMediaProjection.unregisterCallback(mMediaProjectionStopCallback);
                    mMediaProjectionStopCallback = null;
                }
            }
            if (mAudioCapture != null) {
                try {
                    mAudioCapture.join();
                } catch (Exception e) {
                    ZmfVideo.logError("stop capture audio: " + e.getLocalizedMessage());
                }
                mAudioCapture = null;
            }
            /// 结束 CaptureScreenService
            if ((_appCxt.getApplicationInfo().targetSdkVersion >= 29)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(_appCxt, CaptureScreenService.class);
                _appCxt.stopService(intent);
                ZmfVideo.logInfo("screen capture service stopped and ScreenCapture destoryed");
            }
            /// 结束 MediaProjection
            if (sMediaProjection != null) {
                sMediaProjection.stop();
                sMediaProjection = null;
            }
            ZmfVideo.onCaptureDidStop(ZmfVideo.CaptureScreen);
            ZmfVideo.logInfo("screen capture stopped");
        } else {
            ZmfVideo.logInfo("screen capture already stopped");
        }
        return 0;
    }

    /**
     * Sets the shared capture name in ZmfVideo that onCapture and onCaptureDidStop report.
     */
    public ScreenCapture(Context context, Display defaultDisplay) {
        _appCxt = context;
        mStarted = false;
        mIsStarting = false;
        mDisplay1 = defaultDisplay;
        ZmfVideo.CaptureScreen = "Screen_Capture_0";
    }

    @SuppressLint("NewApi")
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        private ImageAvailableListener() {}

        @Override
        public void onImageAvailable(ImageReader reader) {
            // oldRotation is taken together with image acquisition and later sets the rotation
            // reported with the frame.
            int oldRotation = mScreenOrient;
            if (!mStarted) {
                return;
            }
            Image image = null;
            try {
                synchronized (this) {
                    image = mImageReader.acquireLatestImage();
                    oldRotation = mScreenOrient;
                }

                if (image != null) {
                    long curT = SystemClock.elapsedRealtime();
                    // A frame arriving before the next slot is dropped, and the looper thread then
                    // sleeps for one whole period.
                    if (curT - mLastTimeMs < mDurationMs) {
                        image.close();
                        Thread.sleep(mDurationMs);
                        image.close();
                        return;
                    }
                    // Moves the slot forward by whole periods. For example, with 100 ms periods,
                    // last 1000 and now 1350, it stops at 1300, so the next frame is accepted at
                    // 1400 or later.
                    do {
                        mLastTimeMs += mDurationMs;
                    }
                    while (mLastTimeMs + mDurationMs <= curT);

                    final Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // For example, width 384 at 4 bytes per pixel is 1536 bytes, so a row stride
                    // of 1600 leaves 64 bytes of padding per row.
                    int rowPadding = rowStride - pixelStride * width;
                    int dataSize = pixelStride * width * height;
                    // Only copied when the plane holds at least the tight frame size.
                    if (buffer != null && buffer.remaining() >= dataSize) {
                        if (_tempBuf == null || _tempBuf.capacity() < dataSize) {
                            try {
                                _tempBuf = ByteBuffer.allocateDirect(dataSize).order(ByteOrder.nativeOrder());
                            } catch (Throwable e) {
                                ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 206, 2}, 1, false);
                                ZmfVideo.logError("Failed to allocateDirect()");
                                image.close();
                                return;
                            }
                        }
                        _tempBuf.position(0);

                        // Without padding, one bulk put copies exactly dataSize bytes, bounded by
                        // the limit.
                        if (rowPadding == 0) {
                            buffer.limit(buffer.position() + dataSize);
                            _tempBuf.put(buffer);
                        } else {
                            if (_midBuf == null || _midBuf.length < rowStride) {
                                _midBuf = new byte[rowStride];
                            }
                            // Each padded row is read whole and only its pixel bytes are appended,
                            // which packs _tempBuf tightly.
                            for (int i = 0; i < height; ++i) {
                                buffer.get(_midBuf, 0, rowStride);
                                _tempBuf.put(_midBuf, 0, rowStride - rowPadding);
                            }
                        }

                        Point curSize = new Point();

                        int curRotation;
                        if (mDisplay2 != null) {
                            curRotation = mDisplay2.getRotation() * 90;
                            mDisplay2.getRealSize(curSize);
                        } else {
                            curRotation = mDisplay1.getRotation() * 90;
                            mDisplay1.getRealSize(curSize);
                        }
                        // A frame whose rotation or size differs from the current setup is
                        // dropped. A 90 or 270 degree turn swaps the capture size and rebuilds the
                        // reader; a 180 degree turn only updates mScreenOrient.
                        if (curRotation != mScreenOrient || mWidth != width || mHeight != height) {
                            if (curRotation != mScreenOrient) {
                                synchronized (this) {
                                    try {
                                        if (Math.abs(mScreenOrient - curRotation) == 90 || Math.abs(mScreenOrient - curRotation) == 270) {
                                            int t = mWidth;
                                            mWidth = mHeight;
                                            mHeight = t;
                                            if (mVirtualDisplay != null) {
                                                // The surface is detached before the resize and the
                                                // reader close, so the display does not draw into a
                                                // closed surface.
                                                mVirtualDisplay.setSurface(null);
                                                mVirtualDisplay.resize(mWidth, mHeight, 240);
                                                if (mImageReader != null) {
                                                    mImageReader.setOnImageAvailableListener(null, null);
                                                    mImageReader.close();
                                                    mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
                                                    // The new listener uses the same looper, so
                                                    // callbacks stay on one thread.
                                                    mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
                                                    mVirtualDisplay.setSurface(mImageReader.getSurface());
                                                }
                                            }
                                        }
                                        mScreenOrient = curRotation;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (image != null) {
                                image.close();
                            }
                            return;
                        }

                        // Converts the packed RGBA in _tempBuf to I420 in _bufI420, passing the
                        // current rotation.
                        if (ZmfVideo.convertToI420(_bufI420, _format, _tempBuf, width, height, curRotation) != 0) {
                            ZmfVideo.Zmf_TESSAR_RECORD("ce_event_cost", new int[]{-1, 206, 1}, 1, false);
                            image.close();
                            return;
                        }
                        int rotate;
                        // For 90 or 270 the reported width and height are swapped, and the
                        // rotation becomes (180 + old) % 360, so 90 becomes 270 and 270 becomes
                        // 90. For 0 and 180 the value is passed through unchanged.
                        if (oldRotation == 90 || oldRotation == 270) {
                            rotate = (180 + oldRotation) % 360;
                            int tmp = width;
                            width = height;
                            height = tmp;
                        } else {
                            rotate = oldRotation;
                        }

                        // Checked again because stop() may have run while this frame was being
                        // converted.
                        if (mStarted) {
                            ZmfVideo.onCapture(ZmfVideo.CaptureScreen, 0, rotate, 0, width, height, _bufI420);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public class MediaProjectionStopCallback extends MediaProjection.Callback {
        private MediaProjectionStopCallback() {}

        @Override
        public void onStop() {
            ZmfVideo.logError("ScreenCapture stopping projection.");
            // stop and destroyScreenCapture clear mMediaProjectionStopCallback, so a stale
            // instance that fires later reports nothing.
            if (mMediaProjectionStopCallback != null && this == mMediaProjectionStopCallback) {
                ZmfVideo.onErrorOccurred("{\"type\":\"Screen\",\"detail\":\"the MediaProjection session for ScreenCapture is no longer valid\"}", 12509);
            }
        }
    }
}
