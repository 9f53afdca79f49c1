/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which the registry does not serve.  The surface the picture is drawn on: a TextureView sized to the video by
 * the show type (GSYVideoType), which reports the surface's life to its owner.
 */
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class GSYRenderView {
    public interface SurfaceListener {
        void onSurfaceAvailable(Surface surface);

        void onSurfaceSizeChanged(Surface surface, int width, int height);

        boolean onSurfaceDestroyed(Surface surface);

        void onSurfaceUpdated(Surface surface);
    }

    public interface VideoSize {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();
    }

    private final RenderTextureView textureView;

    public GSYRenderView(Context context, ViewGroup container, SurfaceListener listener, VideoSize videoSize) {
        // Always a TextureView in this stub; GSYVideoPlayer can also draw to a SurfaceView or a GL
        // view, as its render type selects.
        textureView = new RenderTextureView(context, listener, videoSize);
        container.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public View getShowView() {
        return textureView;
    }

    public void requestLayout() {
        textureView.requestLayout();
    }

    public Bitmap initCover() {
        return textureView.getBitmap();
    }

    private static final class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
        private final SurfaceListener listener;
        private final VideoSize videoSize;
        private Surface surface;

        RenderTextureView(Context context, SurfaceListener listener, VideoSize videoSize) {
            super(context);
            this.listener = listener;
            this.videoSize = videoSize;
            setSurfaceTextureListener(this);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int type = GSYVideoType.getShowType();
            float ratio = 0;
            if (type == GSYVideoType.SCREEN_TYPE_16_9) {
                ratio = 16f / 9f;
            } else if (type == GSYVideoType.SCREEN_TYPE_4_3) {
                ratio = 4f / 3f;
            } else if (type == GSYVideoType.SCREEN_TYPE_DEFAULT
                    && videoSize.getCurrentVideoWidth() > 0 && videoSize.getCurrentVideoHeight() > 0) {
                ratio = videoSize.getCurrentVideoWidth() / (float) videoSize.getCurrentVideoHeight();
            }
            // SCREEN_TYPE_FULL and SCREEN_MATCH_FULL leave the ratio at 0 here, so the view takes
            // the whole size it is offered and the picture stretches. In GSYVideoPlayer, FULL
            // keeps the video's ratio and crops it.
            if (ratio > 0 && width > 0 && height > 0) {
                if (width / (float) height > ratio) {
                    width = (int) (height * ratio);
                } else {
                    height = (int) (width / ratio);
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);
            listener.onSurfaceAvailable(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            listener.onSurfaceSizeChanged(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            boolean release = listener.onSurfaceDestroyed(surface);
            surface = null;
            return release;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            listener.onSurfaceUpdated(surface);
        }
    }
}
