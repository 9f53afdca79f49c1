/*
 * Runs an Android MediaCodec encoder or decoder behind the ZmfCodec interface, taking input on the
 * caller's thread and delivering output from a worker thread. register maps H264 and H265 type
 * names to this class. An instance built with the no-argument constructor lets init create an
 * H264Codec or H265Codec and forwards calls to it. A subclass supplies the format through
 * startMediaCodec and shapes buffers in the on* hooks, and the first enqueue then creates and
 * starts the codec and its output thread. Each input's (pts, cookie) pair is queued so the output
 * thread can pass the matching cookie to codecDone.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class ZmfMediaCodec extends ZmfCodec {

    protected String TAG = "ZMC";

    protected static final int MEDIA_CODEC_OK = 0;
    /**
     * Dequeue waits are 100 ms, except the first input dequeue after a start, which waits 1 s.
     */
    private static final int DEQUEUE_BUFFER_TIMEOUT_US = 100000;
    private static final int START_DEQUEUE_BUFFER_TIMEOUT_US = 1000000;

    protected static final int BUFFER_FLAG_TRY_AGAIN = 1 << 12;

    /**
     * Only codec-name and start-flags are used in this class; the other keys are protected for
     * subclasses.
     */
    protected static final String KEY_CODEC_NAME = "codec-name";
    protected static final String KEY_STRIDE = "stride";
    protected static final String KEY_SLICE_HEIGHT = "slice-height";
    protected static final String KEY_CROP_LEFT = "crop-left";
    protected static final String KEY_CROP_RIGHT = "crop-right";
    protected static final String KEY_CROP_TOP = "crop-top";
    protected static final String KEY_CROP_BOTTOM = "crop-bottom";
    protected static final String KEY_LEVEL = "level";
    protected static final String KEY_START_FLAGS = "start-flags";

    private int mInputFrameNum;
    private int mOutputFrameNum;
    private FileOutputStream mOutputStream;
    private MediaCodec.BufferInfo mInBufferInfo = null;
    private MediaCodec.BufferInfo mOutBufferInfo = null;
    private MediaCodec mOMX = null;
    private ByteBuffer mOutBuf;
    /**
     * Set only by init on an instance without buffer infos; when non-null, enqueue, codecDone,
     * get, set, reset and release forward to it.
     */
    private ZmfMediaCodec mInstance = null;

    private MediaFormat mInputFormat = null;
    /**
     * Written on the caller's thread and on the output thread; volatile so the output loop sees
     * stopMediaCodec clearing it.
     */
    protected volatile boolean mStarted = false;
    private int mKeyRequestCount = 0;
    private Thread mOutputThread = null;

    /**
     * FIFO of {pts in microseconds, cookie} pairs added by enqueue and taken by pollCookie in
     * codec output order.
     */
    private ConcurrentLinkedQueue<long[]> mOutputQueue = null;

    /**
     * Subclass hook: it returns the bytes to copy into the codec and is the only place
     * mInBufferInfo.size is set; this base version returns null, which makes enqueue fail.
     */
    public ByteBuffer onInputBuffer(ByteBuffer inBuffer, MediaCodec.BufferInfo b, MediaCodec omx) {
        return null;
    }

    public ByteBuffer onOutputBuffer(ByteBuffer outBuffer, MediaCodec.BufferInfo bufferInfo) {
        return null;
    }

    public void onOutputFormatChanged(MediaFormat format) {

    }

    public int resetMediaCodec(long reserved) {
        return -1;
    }

    /**
     * Only this constructor allocates the buffer infos, so an instance built with it runs the
     * codec itself rather than delegating in init.
     */
    public ZmfMediaCodec(String tag) {
        mInBufferInfo = new MediaCodec.BufferInfo();
        mOutBufferInfo = new MediaCodec.BufferInfo();
        mOutputQueue = new ConcurrentLinkedQueue<long[]>();
        if (tag != null) {
            this.TAG = tag;
        }
    }

    public ZmfMediaCodec() {
    }

    private Thread createOutputThread() {
        return new Thread() {
            @Override
            public void run() {
                // This thread owns shutdown. It loops until stopMediaCodec, or a codec error that
                // does not clear, clears mStarted, then stops and releases the codec and clears
                // pending cookies.
                while (mStarted)
                    deliverOutput();
                ZmfVideo.logInfo(TAG + ": input " + mInputFrameNum + "; output " + mOutputFrameNum + "; cookie " + mOutputQueue.size());
                stopCodec();
            }
        };
    }

    private ByteBuffer mConfigBuffer = null;

    private void deliverOutput() {
        int index = -1;
        // Kept in a local because release on the caller's thread can null mOMX while this pass
        // runs.
        MediaCodec omx = mOMX;
        try {
            mOutBufferInfo.flags = 0;
            index = omx.dequeueOutputBuffer(mOutBufferInfo, DEQUEUE_BUFFER_TIMEOUT_US);
        } catch (MediaCodec.CodecException e) {
            MEDIA_CODEC_ERROR(e);
            // Only a transient error can clear by itself. Otherwise the loop ends here and the
            // codec is released, so the next enqueue creates it anew.
            if (!e.isTransient())
                mStarted = false;
            return;
        } catch (IllegalStateException e) {
            MEDIA_CODEC_ERROR(e);
            mStarted = false;
            return;
        }
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            onOutputFormatChanged(omx.getOutputFormat());
            return;
        }

        // Other negative indexes, such as no output within 100 ms, just end this pass; the loop
        // calls again while started.
        if (index < 0) {
            ZmfVideo.logInfo(TAG + ":dequeueOutputBuffer failed");
            return;
        }

        ByteBuffer buffer = omx.getOutputBuffer(index);
        if (null == buffer) {
            omx.releaseOutputBuffer(index, false);
            MEDIA_CODEC_ERROR("getOutputBuffer null");
            return;
        }

        ((Buffer) buffer).position(mOutBufferInfo.offset);
        ((Buffer) buffer).limit(mOutBufferInfo.offset + mOutBufferInfo.size);
        // Encoder codec-config output is stored rather than delivered and is copied in front of
        // every key frame; a 30-byte config and a 5000-byte key frame give a 5030-byte buffer
        // delivered with length 5030.
        if (isEncoder()) {
            if ((mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                ZmfVideo.logInfo(TAG + ":Config frame generated. Offset: " + mOutBufferInfo.offset + ". Size: " + mOutBufferInfo.size);
                mConfigBuffer = ByteBuffer.allocateDirect(mOutBufferInfo.size);
                mConfigBuffer.put(buffer);
            } else {
                ByteBuffer frame;
                boolean keyFrame = (mOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                if (keyFrame) {
                    ZmfVideo.logInfo(TAG + ":Prepending config frame of size "
                            + mConfigBuffer.capacity() + " to output buffer with offset "
                            + mOutBufferInfo.offset + ", size "
                            + mOutBufferInfo.size);
                    frame = ByteBuffer.allocateDirect(mOutBufferInfo.size + mConfigBuffer.capacity());
                    ((Buffer) mConfigBuffer).rewind();
                    frame.put(mConfigBuffer);
                } else {
                    frame = ByteBuffer.allocateDirect(mOutBufferInfo.size);
                }
                frame.put(buffer);
                ((Buffer) frame).rewind();
                // The cookie is 0 when the head pair's pts differs, and the encoder path still
                // delivers the frame with that 0.
                long cookie = pollCookie(mOutBufferInfo.presentationTimeUs);
                codecDone(frame, frame.capacity(), cookie, true);
                mOutputFrameNum++;
                if (mOutputStream != null)
                    try {
                        ((Buffer) frame).rewind();
                        mOutputStream.getChannel().write(frame);
                    } catch (Exception e) {
                        MEDIA_CODEC_ERROR(e);
                    }
            }

        } else {
            // Decoded output is delivered only when the hook returns a buffer, the size is
            // positive and the pts matched a queued pair.
            ByteBuffer outBuf = onOutputBuffer(buffer, mOutBufferInfo);
            if (outBuf != null && mOutBufferInfo.size > 0) {
                long cookie = pollCookie(mOutBufferInfo.presentationTimeUs);
                if (cookie != 0) {
                    codecDone(outBuf, mOutBufferInfo.size, cookie, true);
                    mOutputFrameNum++;
                }
            }
        }
        omx.releaseOutputBuffer(index, false);
    }

    public static void deregister(String[] types) {
        for (int i = 0; i < types.length; i++)
            Zmf.codecDeregister(types[i]);
    }

    /**
     * Only the head pair is examined, and it is consumed even on a mismatch: with [(1000, 7),
     * (2000, 8)] queued, an output at pts 2000 drops (1000, 7) and returns 0, leaving (2000, 8)
     * for the next output.
     */
    private long pollCookie(long timestamp) {
        long[] e = mOutputQueue.poll();
        if (e != null && e[0] == timestamp)
            return e[1];

        if (e == null) ZmfVideo.logInfo(TAG + ":pollCookie timecookie null");
        return 0;
    }

    /**
     * A type qualifies when its next-to-last dot-separated field is H264 or H265 and that codec
     * supports the direction, e.g. "a.H264.b". Existing registrations are kept, and an exception
     * ends the loop silently with earlier types still registered.
     */
    public static void register(String[] types, boolean encoder) {
        try {
            for (int i = 0; i < types.length; i++) {
                String mime = types[i];
                String[] fields = mime.split("\\.");
                if (fields.length >= 2 && fields[fields.length - 2].equals("H264") && H264Codec.isSupported(encoder)) {
                    Class c = Zmf.codecGetClass(mime);
                    if (c == null)
                        Zmf.codecRegister(mime, ZmfMediaCodec.class);
                } else if (fields.length >= 2 && fields[fields.length - 2].equals("H265") && H265Codec.isSupported(encoder)) {
                    Class c = Zmf.codecGetClass(mime);
                    if (c == null)
                        Zmf.codecRegister(mime, ZmfMediaCodec.class);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each step is tried separately, so a failed stop still leads to release; clearing the queue
     * drops cookies whose outputs will never arrive.
     */
    private void stopCodec() {
        try {
            mOMX.stop();
        } catch (Exception e) {
            ZmfVideo.logInfo(TAG + ":Media codec stop failed");
        }

        try {
            mOMX.release();
        } catch (Exception e) {
            ZmfVideo.logInfo(TAG + ":Media codec release failed");
        }
        mOMX = null;

        mOutputQueue.clear();
        ZmfVideo.logInfo(TAG + ":cleared output queue");
    }

    /**
     * Returns -1 so callers can return the call directly as their failure result.
     */
    public final int MEDIA_CODEC_ERROR(String s) {
        ZmfVideo.logError(TAG + ": " + s);
        return -1;
    }

    public final int MEDIA_CODEC_ERROR(Throwable e) {
        ZmfVideo.logError(TAG + ": exception " + e.toString());
        return -1;
    }

    @Override
    public void codecDone(ByteBuffer buffer, int length, long cookie, boolean encoded) {
        if (mInstance != null)
            mInstance.codecDone(buffer, length, cookie, encoded);
        else
            super.codecDone(buffer, length, cookie, encoded);
    }

    @Override
    public int enqueue(ByteBuffer buffer, long timestamp, long cookie, boolean valid) {
        if (mInstance != null)
            return mInstance.enqueue(buffer, timestamp, cookie, valid);
        // Fails until startMediaCodec has stored a format; stopMediaCodec clears it again.
        if (mInputFormat == null)
            return MEDIA_CODEC_ERROR("wait for input format");

        boolean starting = false;
        MediaCodec omx = mOMX;
        // Starts on the first call, or on the first call after the output thread has ended. A
        // codec name in the format picks a specific component; otherwise one is created from the
        // mime type and direction. The start flags go to configure.
        if (!mStarted) {
            try {
                ZmfVideo.logInfo(TAG + ":begin start");
                ZmfVideo.logInfo(TAG + mInputFormat.toString());
                if (null == mOMX)
                    if (!mInputFormat.containsKey(KEY_CODEC_NAME)) {
                        String mime = mInputFormat.getString(MediaFormat.KEY_MIME);
                        if (isEncoder())
                            mOMX = MediaCodec.createEncoderByType(mime);
                        else
                            mOMX = MediaCodec.createDecoderByType(mime);
                    } else
                        mOMX = MediaCodec.createByCodecName(mInputFormat.getString(KEY_CODEC_NAME));
                int flags = mInputFormat.getInteger(KEY_START_FLAGS);
                mOMX.configure(mInputFormat, null, null, flags);
                mOMX.start();

                mKeyRequestCount = 0;
                mInputFrameNum = mOutputFrameNum = 0;

                ZmfVideo.logInfo(TAG + ":start OK");
                omx = mOMX;
                mOutputStream = null;
            } catch (Exception e) {
                if (null != mOMX)
                    mOMX.release();
                mOMX = null;
                return MEDIA_CODEC_ERROR(e);
            }

            mStarted = true;
            starting = true;

            mOutputThread = createOutputThread();
            mOutputThread.start();
        }
        // With mStarted already set and no codec held, the frame is skipped and success is
        // returned.
        if (null == omx)
            return MEDIA_CODEC_OK;
        if (!valid)
            return MEDIA_CODEC_ERROR("invalid stream");

        // 90 kHz timestamp to microseconds
        long pts = timestamp / 90 * 1000;
        // Integer division keeps whole milliseconds: 90090 ticks give 1001 and then 1,001,000 µs,
        // while 3000 ticks give 33,000 µs rather than 33,333.
        long[] entry = {pts, cookie};
        int index = -1;
        boolean transient_ = true;
        ByteBuffer inBuf = buffer;
        // Up to five tries; a negative index or a transient codec error retries, and any other
        // exception ends the call.
        for (int count = 5; transient_ && count > 0; count--) {
            int timeout = starting ? START_DEQUEUE_BUFFER_TIMEOUT_US : DEQUEUE_BUFFER_TIMEOUT_US;
            try {
                index = omx.dequeueInputBuffer(timeout);
            } catch (MediaCodec.CodecException e) {
                if (!e.isTransient())
                    return MEDIA_CODEC_ERROR(e);
                continue;
            } catch (Exception e) {
                return MEDIA_CODEC_ERROR(e);
            }
            if (index < 0) {
                transient_ = true;
                continue;
            }

            transient_ = false;
            try {
                mInBufferInfo.flags = 0;
                // The hook receives the previous try's result, so a retry passes it through again.
                inBuf = onInputBuffer(inBuf, mInBufferInfo, omx);
                if (inBuf == null)
                    return MEDIA_CODEC_ERROR("onInputBuffer null");
                // For an encoder, the key-frame flag requests a sync frame, while a decoder only
                // logs it; the flag also goes to queueInputBuffer.
                if ((mInBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
                    if (isEncoder()) {
                        Bundle params = new Bundle(1);
                        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        try {
                            mKeyRequestCount += 1;
                            omx.setParameters(params);
                            ZmfVideo.logInfo(TAG + ":KEY_REQUEST_SYNC_FRAME " + mKeyRequestCount);
                        } catch (Exception e) {
                            return MEDIA_CODEC_ERROR(e);
                        }
                    } else
                        ZmfVideo.logInfo(TAG + ":input keyframe.");

                ByteBuffer buf = omx.getInputBuffer(index);
                if (null == buf)
                    return MEDIA_CODEC_ERROR("getInputBuffer null");

                // Bytes are written from the codec buffer's current position, and queueInputBuffer
                // gets that offset.
                mInBufferInfo.offset = buf.position();
                // The (pts, cookie) pair is queued before queueInputBuffer so it is already
                // present when the matching output is dequeued on the output thread, and taken out
                // again below when the frame does not go in. A view is copied, so inBuf keeps its
                // bytes for the next attempt.
                mOutputQueue.offer(entry);
                buf.put(inBuf.duplicate());
                omx.queueInputBuffer(index, mInBufferInfo.offset, mInBufferInfo.size, pts, mInBufferInfo.flags);
                if (mOutputStream != null && !isEncoder()) {
                    ((Buffer) inBuf).rewind();
                    mOutputStream.getChannel().write(inBuf);
                }
            } catch (MediaCodec.CodecException e) {
                mOutputQueue.remove(entry);
                if (!e.isTransient())
                    return MEDIA_CODEC_ERROR(e);
                transient_ = true;
                continue;
            } catch (Exception e) {
                mOutputQueue.remove(entry);
                return MEDIA_CODEC_ERROR(e);
            }
        }
        // Reached when all five tries timed out or hit transient errors.
        if (index < 0 || transient_)
            return MEDIA_CODEC_ERROR("null InputBuffer");

        ++mInputFrameNum;
        // Logs every 100 accepted inputs; the cookie figure counts pairs still waiting for output.
        if ((mInputFrameNum % 100) == 0)
            ZmfVideo.logInfo(TAG + ": input " + mInputFrameNum + "; output " + mOutputFrameNum + "; cookie " + mOutputQueue.size());

        return MEDIA_CODEC_OK;
    }

    @Override
    public int get(int option) {
        if (mInstance != null)
            return mInstance.get(option);
        return MEDIA_CODEC_ERROR("invalid get" + option);
    }

    @Override
    public int init(boolean encoder, String mime, long codecMode, long flags) {
        // For example, mime "x.H264" as an encoder gives TAG "x.H264ENC". H264 is tested first, so
        // a mime naming both goes to H264Codec, and one naming neither fails.
        TAG = mime + (encoder ? "ENC" : "DEC");

        if (mInBufferInfo == null) {
            if (mime.contains("H264")) {
                mInstance = new H264Codec();
                return mInstance.init(encoder, mime, codecMode, flags);
            }
            if (mime.contains("H265")) {
                mInstance = new H265Codec();
                return mInstance.init(encoder, mime, codecMode, flags);
            }
            return MEDIA_CODEC_ERROR("invalid " + mime);
        }
        return super.init(encoder, mime, codecMode, flags);
    }

    @Override
    public int release() {
        if (mInstance != null)
            return mInstance.release();
        // Nothing to do when no codec object exists, including after the output thread has already
        // released it.
        if (mOMX == null)
            return MEDIA_CODEC_OK;
        ZmfVideo.logInfo(TAG + ":begin release");
        stopMediaCodec();
        // Releases here when the codec was created but never started, or when the output thread
        // has not finished within the join wait or is still ending after a codec error.
        if (mOMX != null) {
            mOMX.release();
            mOMX = null;
        }
        ZmfVideo.logInfo(TAG + ": release OK");
        return MEDIA_CODEC_OK;
    }

    @Override
    public int reset(long reserved) {
        if (mInstance != null)
            return mInstance.reset(reserved);
        // Unless a subclass overrides resetMediaCodec, this returns -1.
        return resetMediaCodec(reserved);
    }

    @Override
    public int set(int option, int value) {
        if (mInstance != null)
            return mInstance.set(option, value);
        return MEDIA_CODEC_ERROR("invalid set " + option);
    }

    /**
     * Only records the format and flags, and the codec is created on the next enqueue; while
     * running this is ignored, so a new format needs stopMediaCodec first.
     */
    public int startMediaCodec(MediaFormat format, int startFlags) {
        if (mStarted)
            return MEDIA_CODEC_OK;

        mInputFormat = format;
        mInputFormat.setInteger(KEY_START_FLAGS, startFlags);
        return MEDIA_CODEC_OK;
    }

    public int stopMediaCodec() {
        if (mInputFormat == null)
            return MEDIA_CODEC_OK;

        // Clearing the format first makes later enqueue calls fail until startMediaCodec stores a
        // new one.
        mInputFormat = null;
        if (mOMX != null && mStarted) {
            ZmfVideo.logInfo(TAG + ":begin stop");
            mStarted = false;
            try {
                // Waits up to 5 s for the output loop, which sees mStarted cleared after its
                // current dequeue of up to 100 ms.
                mOutputThread.join(5000);
                if (mOutputStream != null)
                    mOutputStream.close();
            } catch (Exception e) {
                ZmfVideo.logInfo(TAG + ":failed to stop output thread");
            }
            ZmfVideo.logInfo(TAG + ":stop OK");
        }
        return MEDIA_CODEC_OK;
    }

    @Override
    public int get(int option, byte[] value) {
        if (mInstance != null)
            return mInstance.get(option, value);
        return MEDIA_CODEC_ERROR("invalid get" + option);
    }

    @Override
    public int set(int option, byte[] value) {
        if (mInstance != null)
            return mInstance.set(option, value);
        return MEDIA_CODEC_ERROR("invalid set " + option);
    }
}
