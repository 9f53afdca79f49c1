package com.cyvabex.cloud.zmf;

import android.media.MediaFormat;

/**
 * Stand-in for the media engine's H.265 codec: H264Codec's work over the platform's video/hevc
 * codec.
 */
class H265Codec extends H264Codec {
    H265Codec() {
        super("H265", MediaFormat.MIMETYPE_VIDEO_HEVC);
    }

    static boolean isSupported(boolean encoder) {
        return hasCodec(MediaFormat.MIMETYPE_VIDEO_HEVC, encoder);
    }
}
