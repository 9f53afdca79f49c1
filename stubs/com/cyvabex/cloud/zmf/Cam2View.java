package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Stand-in for the media engine's Camera2 capture, which CamView falls back to when the legacy
 * camera fails. It captures one camera at a time: the camera of the same index as the legacy id
 * ("Camera@n"), opened on its own thread, with a YUV_420_888 reader of the requested size; each
 * image is packed into I420 and handed to ZmfVideo.onCapture.
 */
class Cam2View extends VideoCapture {
    /** The capture id running through this view; null when none is. CamView reads it. */
    String _captureId;

    private final Context context;
    private HandlerThread thread;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader reader;
    private ByteBuffer i420;
    private int face;
    private int sensorOrientation;
    private int rotateAngle;

    Cam2View(Context app) {
        super(app);
        context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized int start(String id, int width, int height, int cfps) {
        if (_captureId != null) {
            ZmfVideo.logError(id + " already started");
            return -12001;
        }
        int index = getIndexById(id);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager != null ? manager.getCameraIdList() : new String[0];
            if (index < 0 || index >= ids.length) {
                ZmfVideo.logError("Cam2View no camera for " + id);
                return -1;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(ids[index]);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            face = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT ? 1 : 2;
            sensorOrientation = orientation != null ? orientation : 0;
            _captureId = id;
            thread = new HandlerThread("Cam2View-" + id);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(r -> onImage(id, r), handler);
            manager.openCamera(ids[index], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    onCameraOpened(id, device, handler);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    fail(id, "disconnected");
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    fail(id, "error " + error);
                }
            }, handler);
            return 0;
        } catch (CameraAccessException | RuntimeException e) {
            ZmfVideo.logError("Cam2View open failed:" + id + " " + e.getMessage());
            release();
            return -1;
        }
    }

    private synchronized void onCameraOpened(String id, CameraDevice device, Handler handler) {
        if (!id.equals(_captureId)) {
            device.close();
            return;
        }
        camera = device;
        try {
            device.createCaptureSession(Collections.singletonList(reader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession s) {
                            onSessionConfigured(id, s);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession s) {
                            fail(id, "session not configured");
                        }
                    }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            fail(id, e.getMessage());
        }
    }

    private synchronized void onSessionConfigured(String id, CameraCaptureSession s) {
        if (!id.equals(_captureId) || camera == null) {
            s.close();
            return;
        }
        session = s;
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(reader.getSurface());
            s.setRepeatingRequest(builder.build(), null, null);
        } catch (CameraAccessException | RuntimeException e) {
            fail(id, e.getMessage());
        }
    }

    /** Packs the planes of the newest image into I420 (Y, then U, then V, no padding). */
    private void onImage(String id, ImageReader r) {
        Image image = r.acquireLatestImage();
        if (image == null) {
            return;
        }
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int size = width * height * 3 / 2;
            if (i420 == null || i420.capacity() != size) {
                i420 = ByteBuffer.allocateDirect(size);
            }
            i420.clear();
            Image.Plane[] planes = image.getPlanes();
            copyPlane(planes[0], width, height, i420);
            copyPlane(planes[1], width / 2, height / 2, i420);
            copyPlane(planes[2], width / 2, height / 2, i420);
            i420.rewind();
            int delta = (360 + sensorOrientation + ZmfVideo.captureOrientation() * (face == 1 ? 1 : -1)) % 360;
            ZmfVideo.onCapture(id, face, delta, rotateAngle, width, height, i420);
        } finally {
            image.close();
        }
    }

    private static void copyPlane(Image.Plane plane, int width, int height, ByteBuffer out) {
        ByteBuffer in = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int row = 0; row < height; row++) {
            int base = row * rowStride;
            for (int col = 0; col < width; col++) {
                out.put(in.get(base + col * pixelStride));
            }
        }
    }

    private synchronized void fail(String id, String detail) {
        if (!id.equals(_captureId)) {
            return;
        }
        ZmfVideo.logError("Cam2View " + id + ": " + detail);
        release();
        ZmfVideo.onCaptureDidStop(id);
        ZmfVideo.onErrorOccurred("{\"type\":\"Camera\",\"detail\":\"camera2 " + id + " " + detail + "\"}", 12502);
    }

    private void release() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        _captureId = null;
    }

    @Override
    public synchronized int stop(String id) {
        if (_captureId == null || !_captureId.equals(id)) {
            ZmfVideo.logError("Cam2View stop: " + id + " not started");
            return -12035;
        }
        release();
        ZmfVideo.onCaptureDidStop(id);
        return 0;
    }

    @Override
    public synchronized int stopAll() {
        if (_captureId != null) {
            return stop(_captureId);
        }
        return 0;
    }

    @Override
    public synchronized int rotate(String id, int orient) {
        rotateAngle = orient;
        return 0;
    }

    /** Capture effects go to the engine's enhancer, as CamView's do. */
    @Override
    public int effect(int id, JSONObject des, Object[] val) {
        return Zmf.onCaptureEnhance(id, des != null ? des.toString() : null);
    }
}
