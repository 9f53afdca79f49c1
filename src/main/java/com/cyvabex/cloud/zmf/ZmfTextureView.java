/*
 * Draws the video frames for one render id onto a TextureView. After videoRenderStart registers
 * this view with ZmfVideo, I420 frames arrive in onFrame. onFrame turns each frame into a Bitmap
 * and draws it, rotated, scaled and possibly flipped, on a Surface built from the view's
 * SurfaceTexture. The SurfaceTextureListener callbacks create and release that Surface, and
 * onSizeChanged records the view size that the scaling uses. Drawing and Surface changes are
 * guarded by the view's own monitor. The videoRender* methods set the render id, fill mode, mirror
 * and rotation that onFrame reads, and they report back the crop and ratio values it computes.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.provider.Settings;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
class ZmfTextureView
        extends TextureView
        implements
        ZmfVideo.RenderCallback,
        TextureView.SurfaceTextureListener,
        Render {
    /**
     * onFrame casts this to Activity, so it must be one; any other context throws there, and the
     * catch in onFrame logs it.
     */
    Context mContext;
    Bitmap.Config mBitmapConfig;

    /**
     * -1 means no callback is registered with ZmfVideo; otherwise this holds the handle from
     * renderAddCallback.
     */
    int mHandle = -1;

    /**
     * Stays null until the SurfaceTexture is available, and again after it is destroyed; onFrame
     * draws nothing while it is null.
     */
    Surface mSurface;

    /**
     * When true, the next frame makes a new bitmap and buffer, and the flag is then cleared.
     */
    boolean mNeedScale;
    String mRenderId;
    /**
     * Size of the current bitmap; videoRenderStart sets both to zero, and that is what triggers
     * onRenderDidReceive on the next frame.
     */
    int mWidth;
    int mHeight;
    /**
     * Size of the frame as shown, after scaling and after clamping to the view.
     */
    int mTempWidth;
    int mTempHeight;
    Bitmap mBitmap;

    /**
     * A non-negative value is a fixed angle from videoRenderRotate. -2 follows the screen
     * orientation, -1 follows the device rotation; onFrame recomputes these on every frame.
     */
    int mOrient = -2;
    /**
     * -1 lets onFrame choose per frame; 1 fits the whole frame inside the view, and any other
     * value fills the view and crops.
     */
    int mFullMode;
    int mViewWidth;
    int mViewHeight;
    /**
     * Reported by videoRenderRectPara: the ratios are set in fit mode, the cutoffs in crop mode,
     * and the other pair keeps its older values.
     */
    float sx_cutoff, sy_cutoff, sxRatio, syRatio;

    /**
     * The fill mode that the last frame actually used once -1 was resolved.
     */
    int actualFullMode;

    int mActivityOrient;

    /**
     * Mirror setting from videoRenderMirror:
     * 1 and 2 flip the picture on one axis,
     * 3 takes the frame's own mirror flag for camera sources.
     */
    int mCfgMirror = 3;

    public ZmfTextureView(Context context, Bitmap.Config config) {
        super(context);

        mContext = context;
        mBitmapConfig = config;

        setSurfaceTextureListener(this);
    }

    /**
     * Used only when the buffer's int view has no backing array.
     */
    int[] mRGBA;
    ByteBuffer mBuffer;
    ByteBuffer mtempBuffer;
    /**
     * Returns false only when id is not this view's render id; dropped frames and errors still
     * return true. w is a rotation angle that is added to the display orientation, and wmark by
     * hmark is the frame size in pixels.
     */
    @Override
    public boolean onFrame(String id,
                           int id_type,
                           int w,
                           int h,
                           int wmark,
                           int hmark,
                           ByteBuffer y,
                           int elapse) {
        synchronized (this) {
            try {
                if (id.equals(mRenderId)) {
                    // A frame with no data or no size asks ZmfVideo to remove this render.
                    if (y == null || wmark <= 0 || hmark <= 0) {
                        ZmfVideo.onRenderRequestRemove(this, id_type, id);
                        return true;
                    }
                    // At 90 or 270 degrees the width and height passed to the ZmfVideo callbacks
                    // are swapped.
                    boolean mirror = (w == 90 || w == 270);

                    // Runs once per start: setting mWidth stops it from firing again, while the
                    // bitmap is still made further down.
                    if (0 == mHeight && 0 == mWidth) {
                        mWidth = wmark;
                        ZmfVideo.onRenderDidReceive(this, id_type, id, mirror ? hmark : wmark, mirror ? wmark : hmark, w);
                    }

                    // Frames that come before the Surface exists are dropped but still count as
                    // handled.
                    if (null == mSurface)
                        return true;

                    // getInt throws when the setting is missing, and the catch below logs that.
                    int auto_rotate_status = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);

                    mActivityOrient = ((Activity) mContext).getPackageManager().getActivityInfo(((Activity) mContext).getComponentName(), PackageManager.GET_META_DATA).
                            screenOrientation;
                    // A fixed angle from videoRenderRotate is kept. Otherwise a negative
                    // screenOrientation is an unspecified one. Only then, with auto-rotate on, is
                    // device rotation followed.
                    if (mOrient < 0) {
                        if (mActivityOrient< 0 && auto_rotate_status > 0)
                            mOrient = -1; //follow the device rotation
                        else
                            mOrient = -2; //follow the screen orientation
                    }

                    int orient = mOrient;

                    float sx, sy;
                    float factor;

                    // For camera sources, h is the mirror flag and also picks the direction of the
                    // device angle; a device angle of 90 with h of 0 gives 270.
                    if (id_type == 1) {
                        if (orient < 0)
                            orient = mOrient == -2 ?
                                    ZmfVideo.sScreenOrient :
                                    (1 == h ? ZmfVideo.deviceOrientation() : 360 - ZmfVideo.deviceOrientation() % 360);
                    } else {
                        // Other sources get 0 when following the device; when following the
                        // screen, the render orientation and screen orientation are added, so 270
                        // and 180 give 90.
                        if (orient < 0)
                            orient = mOrient == -2 ?
                                    (ZmfVideo.renderOrientation() + ZmfVideo.sScreenOrient) % 360 :
                                    0;
                    }

                    float ssw = mViewWidth;
                    float ssh = mViewHeight;

                    // For example, an orient of 90 with w of 270 gives 0, which is not rotated; 90
                    // with w of 0 stays 90, which is rotated.
                    int angle = (orient + w) % 360;
                    boolean rotated = angle == 90 || angle == 270;

                    // These are the scales that would fill the view's width and its height; when
                    // rotated, the frame height lies along the view width. A 640x480 frame in a
                    // 1080x1920 view gives sx 1.6875 and sy 4.0.
                    if (rotated) {
                        sx = ssw / hmark;
                        sy = ssh / wmark;
                    } else {
                        sx = ssw / wmark;
                        sy = ssh / hmark;
                    }
                    // Auto mode crops when the smaller scale is within 30% of the larger one and
                    // fits otherwise. With 1.6875 and 4.0, 1 minus 0.42 is 0.58, so it fits; a
                    // 480x640 frame gives 2.25 and 3.0, so 0.25, and it crops.
                    if (-1 == (actualFullMode = mFullMode)) {
                        actualFullMode = 1;
                        if (sx > sy) {
                            actualFullMode = 1.0f - sy / sx < 0.3 ? 0 : 1;
                        } else {
                            actualFullMode = 1.0f - sx / sy < 0.3 ? 0 : 1;
                        }
                    }
                    // Fit uses the smaller scale so the whole frame shows; the ratio is the share
                    // of the view used on the short axis, 0.42 above, and is placed on x or y by
                    // screen orientation.
                    if (1 == actualFullMode) {
                        if (sx < sy) {
                            if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                                sxRatio = sx / sy;
                                syRatio = 1.0f;
                            } else {
                                sxRatio = 1.0f;
                                syRatio = sx / sy;
                            }
                            factor = sx;
                        } else {
                            if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                                sxRatio = 1.0f;
                                syRatio = sy / sx;
                            } else {
                                sxRatio = sy / sx;
                                syRatio = 1.0f;
                            }
                            factor = sy;
                        }
                    } else {
                        // Crop uses the larger scale; each cutoff is half of the frame pixels that
                        // fall outside the view. For a 480x640 frame, a 1080x1920 view and a
                        // screen at 90, the factor is 3, sx_cutoff is (480 - 360) / 2 = 60 and
                        // sy_cutoff is 0.
                        if (sx < sy) {
                            factor = sy;
                            if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                                sx_cutoff = (wmark - ssh / factor) / 2.0f;
                                sy_cutoff = (hmark - ssw / factor) / 2.0f;
                            } else {
                                sx_cutoff = (wmark - ssw / factor) / 2.0f;
                                sy_cutoff = (hmark - ssh / factor) / 2.0f;
                            }
                        } else {
                            factor = sx;
                            if (ZmfVideo.sScreenOrient == 0 || ZmfVideo.sScreenOrient == 180) {
                                sx_cutoff = (wmark - ssh / factor) / 2.0f;
                                sy_cutoff = (hmark - ssw / factor) / 2.0f;
                            } else {
                                sx_cutoff = (wmark - ssw / factor) / 2.0f;
                                sy_cutoff = (hmark - ssh / factor) / 2.0f;
                            }
                        }
                    }

                    // Only the low two bits count; 0 means no flip. For 3, camera sources use h
                    // and every other source uses 0.
                    int cfg_mirror = (mCfgMirror & 3);
                    if (3 == cfg_mirror)
                        cfg_mirror = id_type == 1 ? h : 0;

                    // a rotated frame flips the other axis
                    float scaleX = factor;
                    float scaleY = factor;
                    switch (cfg_mirror) {
                        case 1:
                            if (rotated)
                                scaleY *= -1;
                            else
                                scaleX *= -1;
                            break;
                        case 2:
                            if (rotated)
                                scaleX *= -1;
                            else
                                scaleY *= -1;
                            break;
                    }

                    // abs drops the sign added for flipping, so these are plain sizes.
                    mTempWidth = (int) (wmark * Math.abs(scaleX));
                    mTempHeight = (int) (hmark * Math.abs(scaleY));

                    // The shown size is shrunk to fit in the view while keeping its shape, with
                    // the view's sides swapped when rotated. 1920x1440 in a 1080x1920 view gives
                    // px 1.78 and py 0.75, so the result is 1080x810.
                    if (rotated) {
                        float px = (float) (mTempWidth * 1.0 / mViewHeight);
                        float py = (float) (mTempHeight * 1.0 / mViewWidth);
                        if (mTempWidth > mViewHeight || mTempHeight > mViewWidth) {
                            if (px > py) {
                                mTempWidth = mViewHeight;
                                mTempHeight = (int) (mViewHeight / px);
                            } else {
                                mTempHeight = mViewWidth;
                                mTempWidth = (int) (mViewWidth / py);
                            }
                        }
                    } else {
                        float px = (float) (mTempWidth * 1.0 / mViewWidth);
                        float py = (float) (mTempHeight * 1.0 / mViewHeight);
                        if (mTempWidth > mViewWidth || mTempHeight > mViewHeight) {
                            if (px > py) {
                                mTempWidth = mViewWidth;
                                mTempHeight = (int) (mTempHeight / px);
                            } else {
                                mTempHeight = mViewHeight;
                                mTempWidth = (int) (mTempWidth / py);
                            }
                        }
                    }

                    int larger = (mTempWidth * mTempHeight) < (wmark * hmark * 0.5) ? -1 : ((mTempWidth * mTempHeight) == (wmark * hmark * 0.5) ? 0 : 1);

                    // The bitmap and buffer are remade on the first frame, on a size change, or
                    // when mNeedScale is set. The first time fires onRenderDidStart and later
                    // times fire onRenderDidResize. The buffer holds 4 bytes per pixel.
                    if (mBitmap == null || hmark != mHeight ||
                            wmark != mWidth || mNeedScale) {
                        if (mBitmap == null)
                            ZmfVideo.onRenderDidStart(this, id_type, id, mirror ? hmark : wmark, mirror ? wmark : hmark, angle);
                        else
                            ZmfVideo.onRenderDidResize(this, id_type, id, mirror ? hmark : wmark, mirror ? wmark : hmark, angle);

                        mWidth = wmark;
                        mHeight = hmark;
                        mNeedScale = false;

                        mBitmap = Bitmap.createBitmap(wmark, hmark, mBitmapConfig);
                        mBuffer = ByteBuffer.allocateDirect(wmark * hmark * 4);
                        // Direct buffers often expose no array, so pixels are then copied through
                        // mRGBA; for 640x480 that is 307200 ints.
                        if (!mBuffer.asIntBuffer().hasArray()) {
                            mRGBA = new int[wmark * hmark];
                        }

                        if (!mBuffer.isDirect()) {
                            throw new RuntimeException("not Direct mBuffer");
                        }
                    }

                    if (mBuffer == null)
                        throw new RuntimeException("no mBuffer");

                    // 15: pixel format of the converted bitmap data
                    ZmfVideo.convertFromI420(mBuffer, 15, y, wmark, hmark);

                    if (mRGBA != null) {
                        mBuffer.asIntBuffer().get(mRGBA);
                        mBitmap.setPixels(mRGBA, 0, mWidth, 0, 0, mWidth, mHeight);
                    } else
                        mBitmap.setPixels(mBuffer.asIntBuffer().array(), 0, mWidth, 0, 0, mWidth, mHeight);

                    synchronized (this) {
                        // The steps apply to the bitmap in reverse: centred on the origin, scaled
                        // or flipped, rotated by angle, then moved to the view centre.
                        Canvas canvas = mSurface.lockHardwareCanvas();
                        canvas.translate(ssw / 2, ssh / 2);
                        canvas.rotate(angle);
                        canvas.scale(scaleX, scaleY);
                        canvas.translate(-wmark / 2, -hmark / 2);

                        // Clearing first leaves the parts the frame does not cover transparent,
                        // not showing the previous frame.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawBitmap(mBitmap, 0, 0, null);
                        mSurface.unlockCanvasAndPost(canvas);
                    }
                    return true;
                } else
                    return false;
            } catch (Throwable error) {
                // Any failure, such as a missing setting or a non-Activity context, is logged, and
                // the frame still counts as handled.
                ZmfVideo.logError("textureview failed:" + error.getMessage());
                return true;
            }
        }
    }
    /**
     * Until the first layout both sizes are zero, so onFrame's scale factors come out as zero.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mViewWidth = w;
        this.mViewHeight = h;
    }

    /**
     * An existing Surface is kept rather than replaced.
     */
    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface,
                                                       int width,
                                                       int height) {
        if (null == mSurface)
            mSurface = new Surface(surface);
    }

    /**
     * Locking on the same monitor as onFrame means the Surface is never released while a frame is
     * being drawn; returning true lets the view release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (this) {
            synchronized (this) {
                if (mSurface != null)
                    mSurface.release();
                mSurface = null;
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width,
                                            int height) {
        // The Surface is released and made anew on the same texture, since no texture update
        // comes while nothing draws to it.
        synchronized (this) {
            if (mSurface != null)
                mSurface.release();
            mSurface = new Surface(surface);
        }
    }

    /**
     * A Surface is also made here if none exists when the texture updates.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (null == mSurface)
            mSurface = new Surface(surface);
    }

    /**
     * Registers at most once; clearing the size and bitmap makes the next frame fire
     * onRenderDidReceive and onRenderDidStart again.
     */
    @Override
    public int videoRenderStart() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStart"));
        if (mHandle == -1)
            mHandle = ZmfVideo.renderAddCallback(this);
        mWidth = mHeight = 0;
        mBitmap = null;
        return 0;
    }

    /**
     * Frames stop once the callback is removed; a later videoRenderStart registers again.
     */
    @Override
    public int videoRenderStop() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: renderStop"));
        if (mHandle != -1) {
            ZmfVideo.renderRemoveCallback(mHandle);
            mHandle = -1;
        }
        return 0;
    }

    @Override
    public boolean has(String id) {
        return id.equals(mRenderId);
    }

    /**
     * Counts as active while registered or while a render id is set.
     */
    @Override
    public boolean isActive() {
        return mHandle != -1 || mRenderId != null;
    }

    /**
     * Only one render id is held, so a later call replaces the earlier one.
     */
    @Override
    public int videoRenderAdd(String id, int visibility, int full_mode) {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderAdd renderId %s renderMode %d", id, full_mode));
        mRenderId = id;
        mFullMode = full_mode;
        return 0;
    }

    /**
     * Operations not supported by this view return -1.
     */
    @Override
    public int videoRenderMove(String id, float x, float y, float width, float height) {
        return -1;
    }

    /**
     * An id that does not match is ignored, but 0 is still returned.
     */
    @Override
    public int videoRenderRemove(String id) {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove Id%s", id));
        if (id.equals(mRenderId))
            mRenderId = null;
        return 0;
    }

    @Override
    public int videoRenderRemoveAll() {
        ZmfVideo.logInfo(String.format(Locale.US, "TextureView: RenderRemove All"));
        mRenderId = null;
        return 0;
    }

    /**
     * Applies only to the current render id and takes effect on the next frame.
     */
    @Override
    public int videoRenderMirror(String id, int mirror) {
        if (!id.equals(mRenderId))
            return -1;
        mCfgMirror = mirror;
        return 0;
    }

    @Override
    public int videoRenderFreeze(String id, boolean freeze) {
        return -1;
    }

    /**
     * Gives the values from the most recent frame, in the order cutoff x, cutoff y, ratio x, ratio
     * y.
     */
    @Override
    public float[] videoRenderRectPara(String id) {
        if (has(id))
            return new float[]{sx_cutoff, sy_cutoff, sxRatio, syRatio};
        else
            return null;
    }

    @Override
    public int videoRenderEffect(String id, int effect, JSONObject params, Object[] objs) {
        return -1;
    }

    @Override
    public int videoRenderMatch(String id, int match, JSONObject params, Object[] objs) {
        return -1;
    }

    @Override
    public int videoRenderGetLocation(String id, float[] nx) {
        return -1;
    }

    /**
     * Moves the view to id_next only if id_prev is its current id.
     */
    @Override
    public int videoRenderReplace(String id_prev, String id_next) {
        if (!id_prev.equals(mRenderId))
            return -1;
        mRenderId = id_next;
        return 0;
    }

    /**
     * Applies to any id. A negative value is changed to -1 or -2 by onFrame from the activity
     * orientation and auto-rotate setting, so asking for -1 can become -2.
     */
    @Override
    public int videoRenderRotate(int rotate) {
        mOrient = rotate;
        return 0;
    }

    /**
     * Does nothing; drawing only happens when onFrame receives a frame.
     */
    @Override
    public void requestRender() {
    }

    /**
     * Read on the next frame; -1 lets each frame choose.
     */
    @Override
    public int videoRenderFillMode(String id, int fillmode) {
        if (!id.equals(mRenderId))
            return -1;
        mFullMode = fillmode;
        return 0;
    }

    /**
     * Returns -1 for an id this view does not hold.
     */
    @Override
    public int videoRenderActualFillMode(String id) {
        if (has(id))
            return actualFullMode;
        else
            return -1;
    }
}
