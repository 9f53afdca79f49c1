package com.cyvabex.cloud.zmf;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media engine's H.264 codec: ZmfMediaCodec driving the platform's video/avc
 * codec. init sets the format (640x480, 30 fps, 1 Mbit/s, a key frame every 2 s; the engine's
 * size options are not taken here), and the codec is created on the first enqueue. Input frames go
 * in as they are; a decoder's output frame is copied out before its buffer is released.
 */
class H264Codec extends ZmfMediaCodec {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    private final String type;

    H264Codec() {
        this("H264", MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    H264Codec(String tag, String type) {
        super(tag);
        this.type = type;
    }

    static boolean isSupported(boolean encoder) {
        return hasCodec(MediaFormat.MIMETYPE_VIDEO_AVC, encoder);
    }

    /** True when the platform lists a codec of the type for that direction. */
    static boolean hasCodec(String type, boolean encoder) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String supported : info.getSupportedTypes()) {
                if (supported.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    private MediaFormat format() {
        MediaFormat format = MediaFormat.createVideoFormat(type, WIDTH, HEIGHT);
        if (isEncoder()) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        }
        return format;
    }

    @Override
    public int init(boolean encoder, String mime, long codecMode, long flags) {
        int ret = super.init(encoder, mime, codecMode, flags);
        if (ret != MEDIA_CODEC_OK) {
            return ret;
        }
        return startMediaCodec(format(), encoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
    }

    @Override
    public ByteBuffer onInputBuffer(ByteBuffer inBuffer, MediaCodec.BufferInfo b, MediaCodec omx) {
        b.size = inBuffer.remaining();
        return inBuffer;
    }

    @Override
    public ByteBuffer onOutputBuffer(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer copy = ByteBuffer.allocateDirect(outBuffer.remaining());
        copy.put(outBuffer);
        copy.rewind();
        return copy;
    }

    /** Stops the codec and sets the same format again; the next enqueue creates it anew. */
    @Override
    public int resetMediaCodec(long reserved) {
        stopMediaCodec();
        return startMediaCodec(format(), isEncoder() ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
    }
}
