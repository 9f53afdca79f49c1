/*
 * Embeds a ZmfVideo render view in a frame layout and binds it to one render source, picked by id
 * and type. It starts rendering once the view is attached to a window and has a non-empty id, and
 * stops on detach; for a TextureView it also starts and stops with window visibility. A frame
 * callback registered with ZmfVideo does not touch the view hierarchy. It posts messages to a
 * main-looper handler, which adds the render view as a child on the first frame and tells the size
 * listener when frame rotation or size changes. stopRender removes the child and clears the stored
 * frame state, so a later start repeats both steps.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.cyvabex.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;

import app.menu.WeakReferenceHandler;
import app.res.StyleableAttrs;

public class MtcZmfVideoView extends FrameLayout {
    public final FrameLayout.LayoutParams renderLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    public View renderView;
    public String renderId;
    /**
     * Holds -1 until startRender stores the id of the registered frame callback, which stopRender
     * uses to unregister it.
     */
    public int callbackId = -1;
    public int renderType;
    /**
     * The last frame geometry seen by onRenderFrame; stopRender resets it so the first frame after
     * a restart is reported again.
     */
    public int frameRotation = -1;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public MtcZmfVideoView.FrameSizeListener sizeListener;
    /**
     * Wraps this view in a WeakReferenceHandler on the main looper, so queued messages reach the
     * view only through that handler.
     */
    public final Handler handler = new MtcZmfVideoView.RenderHandler(this);
    /**
     * Set only by startRender and cleared only by stopRender, so repeated start or stop calls do
     * nothing.
     */
    public boolean rendering;
    public int renderRotation = -2;

    public MtcZmfVideoView(Context context) {
        this(context, (AttributeSet)null);
    }

    public MtcZmfVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtcZmfVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.MtcZmfVideoView, defStyleAttr, 0);
        // The defaults -1 and -2 are kept as they are and passed straight to ZmfVideo when
        // rendering starts.
        this.renderType = a.getInt(StyleableAttrs.MtcZmfVideoView_renderType, -1);
        this.renderRotation = a.getInt(StyleableAttrs.MtcZmfVideoView_renderRotation, -2);
        boolean useSurface = a.getBoolean(StyleableAttrs.MtcZmfVideoView_useSurface, true);
        boolean mediaOverlay = a.getBoolean(StyleableAttrs.MtcZmfVideoView_mediaOverlay, false);
        a.recycle();
        // The render view is created here but added as a child only after the first matching frame
        // arrives.
        this.renderView = (View)(useSurface ? ZmfVideo.surfaceView(context) : ZmfVideo.textureView(context, Bitmap.Config.ARGB_8888));
        if (mediaOverlay) {
            this.setZOrderMediaOverlay(true);
        }

        // Shown until the render view is attached.
        this.setBackgroundColor(Color.BLACK);
    }

    public MtcZmfVideoView setSizeListener(MtcZmfVideoView.FrameSizeListener listener) {
        this.sizeListener = listener;
        return this;
    }

    public MtcZmfVideoView setRenderId(String id) {
        return this.setRenderIdAndType(id, this.renderType);
    }

    public void setMirror(boolean flip) {
        ZmfVideo.renderMirror(this.renderView, this.renderId, flip ? 0 : 1);
    }

    public void setRenderRotation(int rotation) {
        this.renderRotation = rotation;
        ZmfVideo.renderRotate(this.renderView, rotation);
    }

    public MtcZmfVideoView setRenderIdAndType(String id, int type) {
        return this.updateRender(id, type, this.renderRotation);
    }

    public MtcZmfVideoView updateRender(String id, int type, int rotation) {
        // With the same id the source is kept, and only its type and rotation are applied;
        // setRenderType does nothing while the id is empty.
        if (TextUtils.equals(this.renderId, id)) {
            this.setRenderType(type);
            this.setRenderRotation(rotation);
            return this;
        } else {
            String oldId = this.renderId;
            int oldType = this.renderType;
            this.renderId = id;
            this.renderType = type;
            this.renderRotation = rotation;
            // Clearing the id ends rendering; stopRender returns at once if nothing was rendering.
            if (TextUtils.isEmpty(id)) {
                this.stopRender();
            } else if (this.rendering) {
                // With an unchanged type the old source is swapped for the new one in place;
                // otherwise the new id is added before the old one is removed.
                if (oldType == this.renderType) {
                    ZmfVideo.renderReplace(this.renderView, oldId, id);
                } else {
                    ZmfVideo.renderAdd(this.renderView, id, 0, type);
                    ZmfVideo.renderRemove(this.renderView, oldId);
                }

                ZmfVideo.renderRotate(this.renderView, rotation);
            } else if (ViewCompat.isAttachedToWindow(this)) {
                this.startRender();
            }

            return this;
        }
    }

    public String getRenderId() {
        return this.renderId;
    }

    public int getRenderType() {
        return this.renderType;
    }

    public int getRotationAngle() {
        return this.frameRotation;
    }

    public final void setRenderType(int type) {
        // A type change takes effect by removing the source and adding it again under the new
        // type.
        if (this.renderType != type && !TextUtils.isEmpty(this.renderId)) {
            this.renderType = type;
            ZmfVideo.renderRemove(this.renderView, this.renderId);
            ZmfVideo.renderAdd(this.renderView, this.renderId, 0, type);
        }

    }

    public final void startRender() {
        // Starting needs all three: not already rendering, attached to a window, and a non-empty
        // id.
        if (!this.rendering && ViewCompat.isAttachedToWindow(this) && !TextUtils.isEmpty(this.renderId)) {
            ZmfVideo.renderStart(this.renderView);
            ZmfVideo.renderAdd(this.renderView, this.renderId, 0, this.renderType);
            ZmfVideo.renderRotate(this.renderView, this.renderRotation);
            // Frames are delivered to onRenderFrame until stopRender removes this callback id.
            this.callbackId = ZmfVideo.renderAddCallback(this::onRenderFrame);
            this.rendering = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.startRender();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopRender();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a TextureView is tied to window visibility.
        if (this.renderView instanceof TextureView) {
            // Any visibility other than VISIBLE stops rendering, and a later VISIBLE restarts it.
            if (visibility == View.VISIBLE) {
                this.startRender();
            } else {
                this.stopRender();
            }
        }

    }

    public final void stopRender() {
        if (this.rendering) {
            // Pending handler messages are cleared before the view is removed, so a queued attach
            // cannot add the render view back after stopping.
            ZmfVideo.renderRemoveAll(this.renderView);
            ZmfVideo.renderStop(this.renderView);
            ZmfVideo.renderRemoveCallback(this.callbackId);
            this.handler.removeCallbacksAndMessages((Object)null);
            this.removeView(this.renderView);
            this.frameRotation = -1;
            this.frameWidth = 0;
            this.frameHeight = 0;
            this.rendering = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Setting the same visibility again is skipped, which also leaves the render view's own
        // visibility alone.
        if (this.getVisibility() != visibility) {
            super.setVisibility(visibility);
            this.renderView.setVisibility(visibility);
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (this.renderView instanceof SurfaceView) {
            ((SurfaceView)this.renderView).setZOrderMediaOverlay(isMediaOverlay);
        }

    }

    private boolean onRenderFrame(String rendId, int frameType, int rotationAngle, int streamType, int width, int height, ByteBuffer imageBuffer, int extType) {
        // Frames for other ids and frames with both sides zero are dropped; every path returns
        // false.
        if (!TextUtils.equals(this.renderId, rendId)) {
            return false;
        } else if (width == 0 && height == 0) {
            return false;
        } else {
            // On the first frame the attach is queued, and the hasMessages check keeps repeated
            // frames from queueing more than one attach.
            if (this.renderView.getParent() == null && !this.handler.hasMessages(1)) {
                this.handler.sendEmptyMessage(1);
            }

            // If frames arrive at 640x480 with rotation 0, only the first one posts a size
            // message; a later frame with rotation 90 posts another.
            if (this.frameRotation == rotationAngle && this.frameWidth == width && this.frameHeight == height) {
                return false;
            } else {
                this.frameRotation = rotationAngle;
                this.frameWidth = width;
                this.frameHeight = height;
                this.handler.sendEmptyMessage(2);
                return false;
            }
        }
    }

    /**
     * Called from RenderHandler so that attaching runs on the main looper.
     */
    public static void attachFromHandler(MtcZmfVideoView view) {
        view.attachRenderView();
    }

    public static void notifyFrameSize(MtcZmfVideoView view) {
        view.notifySizeChanged();
    }

    public final void attachRenderView() {
        // The check stops a second addView on a view that already has a parent; index 0 keeps it
        // below any other children.
        if (this.renderView.getParent() == null) {
            this.addView(this.renderView, 0, this.renderLayoutParams);
        }

    }

    public final void notifySizeChanged() {
        // The listener is optional and reads the current fields, which may be newer than the frame
        // that posted the message.
        if (this.sizeListener != null) {
            this.sizeListener.onFrameSize(this.frameRotation, this.frameWidth, this.frameHeight);
        }

    }

    public static class RenderHandler extends WeakReferenceHandler {
        public RenderHandler(MtcZmfVideoView referent) {
            // Messages are handled on the main thread, where changing the view hierarchy is
            // allowed.
            super(Looper.getMainLooper(), referent);
        }

        @Override
        public void onMessageReceived(Message msg, Object referent) {
            this.handleRenderMessage(msg, (MtcZmfVideoView) referent);
        }

        public void handleRenderMessage(Message msg, MtcZmfVideoView view) {
            // Message 1 attaches the render view and message 2 reports the frame size; any other
            // code is ignored.
            switch(msg.what) {
                case 1:
                    MtcZmfVideoView.attachFromHandler(view);
                    break;
                case 2:
                    MtcZmfVideoView.notifyFrameSize(view);
            }

        }
    }

    /**
     * Called on the main thread with the frame's rotation angle, width and height after any of
     * them changes.
     */
    public interface FrameSizeListener {
        void onFrameSize(int rotation, int width, int height);
    }
}
