package com.cyvabex.cloud.zmf;

import java.nio.ByteBuffer;

/**
 * Stand-in for the media engine's codec base: what the engine knows of a codec it created through
 * Zmf.codecGetClass. init records whether it encodes and its type; enqueue takes a frame in, and the
 * codec hands each finished frame back through codecDone with the cookie it came with. The engine
 * is not here to take the frames, so codecDone keeps only the count and the last cookie; no media
 * leaves the device.
 */
public abstract class ZmfCodec {
    private boolean encoder;
    private String mime;
    private long codecMode;
    private long flags;
    private long doneFrames;
    private long lastCookie;

    public int init(boolean encoder, String mime, long codecMode, long flags) {
        this.encoder = encoder;
        this.mime = mime;
        this.codecMode = codecMode;
        this.flags = flags;
        return 0;
    }

    public boolean isEncoder() {
        return encoder;
    }

    public String getMime() {
        return mime;
    }

    public long getCodecMode() {
        return codecMode;
    }

    public long getFlags() {
        return flags;
    }

    /** A finished (encoded or decoded) frame for the engine; see the class comment. */
    public void codecDone(ByteBuffer buffer, int length, long cookie, boolean encoded) {
        synchronized (this) {
            doneFrames++;
            lastCookie = cookie;
        }
    }

    public synchronized long getDoneFrames() {
        return doneFrames;
    }

    public synchronized long getLastCookie() {
        return lastCookie;
    }

    public abstract int enqueue(ByteBuffer buffer, long timestamp, long cookie, boolean valid);

    public abstract int get(int option);

    public abstract int set(int option, int value);

    public abstract int get(int option, byte[] value);

    public abstract int set(int option, byte[] value);

    public abstract int reset(long reserved);

    public abstract int release();
}
