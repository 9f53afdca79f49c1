package com.cyvabex.cloud.zmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** The media engine's Java side: the platform decoder and camera it drives and the view it draws video on. */
@RunWith(RobolectricTestRunner.class)
public class ZmfMediaTest {

    @Test
    public void aFrameRetriedAfterATransientCodecErrorIsDecodedAndTheNextKeepsItsCookie() throws Exception {
        // The platform decoder copies each input to its output, and is busy once, at the first frame
        int[] busy = {1};
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            if (busy[0]-- > 0) {
                // action 1: transient, try again
                throw (MediaCodec.CodecException) ReflectionHelpers.callConstructor(MediaCodec.CodecException.class,
                        from(int.class, 0), from(int.class, 1), from(String.class, "busy"));
            }
            out.put(in);
        }));
        H264Codec decoder = new H264Codec();
        decoder.init(false, "H264", 0, 0);

        // 90 kHz time stamps: 100 ms and 133 ms
        assertEquals(0, decoder.enqueue(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x65, 1}), 9000, 11, true));
        assertEquals(0, decoder.enqueue(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x41, 2}), 12000, 12, true));
        for (int i = 0; i < 100 && decoder.getDoneFrames() < 2; i++) {
            Thread.sleep(50);
        }
        decoder.release();
        assertEquals(2, decoder.getDoneFrames());
        assertEquals(12, decoder.getLastCookie());
    }

    @Test
    public void aResizedViewKeepsASurfaceForTheNextFrame() {
        ZmfTextureView view = new ZmfTextureView(RuntimeEnvironment.getApplication(), Bitmap.Config.ARGB_8888);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.onSurfaceTextureAvailable(texture, 1080, 1920);
        // As when the device turns
        view.onSurfaceTextureSizeChanged(texture, 1920, 1080);
        assertTrue(view.mSurface != null && view.mSurface.isValid());
    }

    @Test
    public void aCodecThatFailsForGoodEndsItsOutputLoop() throws Exception {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        H264Codec decoder = new H264Codec();
        decoder.init(false, "H264", 0, 0);
        assertEquals(0, decoder.enqueue(ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x65, 1}), 9000, 11, true));
        // As in a codec's error state, dequeueing an output now throws at once
        MediaCodec codec = ReflectionHelpers.getField(decoder, "mOMX");
        ReflectionHelpers.setField(Shadow.extract(codec), "isAsync", true);
        Thread output = ReflectionHelpers.getField(decoder, "mOutputThread");
        output.join(2000);
        boolean spinning = output.isAlive();
        decoder.release();
        assertFalse(spinning);
    }

    @Test
    public void anHdStartOnACameraOfferingJpegPreviewQueuesBuffersAndPreviews() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CamView view = new CamView(RuntimeEnvironment.getApplication(), false);
        CamView.Device device = ((CamView.Device[]) ReflectionHelpers.getField(view, "_devices"))[0];
        device._captureId = VideoCapture.getCameraId(0);
        Camera camera = Camera.open(0);
        // 1280x720 is HD, so the JPEG preview that the camera offers is chosen
        device.start(camera, 1280, 720, 30);
        assertEquals(12, device._format);
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
        assertTrue(shadowOf(camera).isPreviewing());
        device.stop(0, device._captureId);
    }

    @Test
    public void aFixedRotationIsAppliedToTheNextFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        ZmfTextureView view = new ZmfTextureView(activity, Bitmap.Config.ARGB_8888);
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        view.onSizeChanged(1080, 1920, 0, 0);
        view.videoRenderAdd("peer", 0, 1);
        int[] angle = {-1};
        ZmfObserver observer = (type, info) -> {
            if (type == 20) angle[0] = info.optInt("angle");
        };
        Zmf.addObserver(observer);

        view.videoRenderRotate(90);
        view.onFrame("peer", 0, 0, 0, 640, 480, ByteBuffer.allocateDirect(640 * 480 * 3 / 2), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Zmf.removeObserver(observer);
        // The render start reports the angle the frame is drawn at
        assertEquals(90, angle[0]);
    }
}
