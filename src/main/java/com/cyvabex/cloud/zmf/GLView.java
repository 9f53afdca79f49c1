/*
 * Composites several video streams into one GLES 1.x surface, each stream held in a Layer keyed by
 * render id and drawn as a textured quad. Frames arrive through Layer.onFrame on the producer's
 * thread, are copied into the layer's own buffer and marked dirty, and requestRender then wakes
 * onRender on the GL thread. onRender first lets the subclass upload dirty layers through
 * onLayerPrepare, then walks layers in ascending zOrder, fills the one shared vertex buffer with
 * each quad's corners and texture coordinates, and calls onLayerDraw. Nothing is drawn until
 * videoRenderStart has run and _surfaceCreated is true. videoRenderStop and surfaceDestroyed queue
 * releaseGL onto the GL thread, and every traversal of _orders synchronizes on that list.
 */
package com.cyvabex.cloud.zmf;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

abstract class GLView extends GLSurfaceView implements Render {
    /**
     * Layers by render id; every videoRender* lookup goes through this map, which is accessed
     * without a lock.
     */
    protected Map<String, Layer> _layers = new HashMap<String, Layer>();
    /**
     * Draw order, sorted by ascending zOrder with at most one layer per zOrder; later entries are
     * drawn after earlier ones.
     */
    private ArrayList<Layer> _orders = new ArrayList<Layer>();
    /**
     * Set by videoRenderStart and cleared by videoRenderStop; onRender and requestRender do
     * nothing while it is false.
     */
    protected boolean _drawing = false;
    /**
     * Rotation set by videoRenderRotate; -2 follows the screen orientation, other negatives follow
     * the device, and non-negative values are used as a fixed angle.
     */
    private int _orient = -2;
    protected boolean _surfaceCreated = false;
    /**
     * GL name of the shared vertex buffer; 0 means not created, so onRender creates it lazily and
     * releaseGL resets it.
     */
    private int[] _vbo = new int[1];
    /**
     * 64 bytes, i.e. 16 floats: eight vertex coordinates (four x,y corners) followed by eight
     * texture coordinates.
     */
    private final int VBUF_SIZE = 8 * 8;
    private FloatBuffer _vbuf = ByteBuffer.allocateDirect(VBUF_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
    /**
     * Model matrix rebuilt for each layer in onRender (identity, rotate, translate, optional
     * scale), holding that layer's matrix while onLayerDraw runs.
     */
    protected float[] _transform = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public GLView(Context context) {
        super(context);
    }

    /**
     * Caller must hold the _orders lock. Scans from the end for the last entry with zOrder not
     * above the new one: zOrders [0,2,5] plus 3 gives [0,2,3,5]; an equal zOrder replaces that
     * entry, which stays in _layers but is no longer drawn; if every entry is larger, the layer
     * goes first.
     */
    private void orderLayer(Layer layer) {
        int i;
        for (i = _orders.size() - 1; i >= 0; i--) {
            int order = _orders.get(i).zOrder;
            if (order > layer.zOrder) {
                continue;
            } else if (order == layer.zOrder) {
                _orders.set(i, layer);
                return;
            } else if (order < layer.zOrder) {
                _orders.add(i + 1, layer);
                return;
            }
        }
        _orders.add(0, layer);
    }

    private void swap(float[] trans, int i, int j) {
        float f = trans[i];
        trans[i] = trans[j];
        trans[j] = f;
    }

    /**
     * State for one render id, shared between the frame thread (onFrame) and the GL thread
     * (onRender); dirty hands each copied frame from one to the other.
     */
    public class Layer implements ZmfVideo.RenderCallback {
        GLView view = null;
        String renderId = null;
        /**
         * Geometry of the latest received frame; the next group holds what the GL thread last
         * prepared, and all zeros there mean start has not been reported yet.
         */
        int bufWidth = 0, bufHeight = 0, bufAngle = 0;
        int width = 0, height = 0, angle = 0;
        /**
         * Power-of-two texture size; 0 before the first upload and after releaseGL.
         */
        int texWidth = 0, texHeight = 0;
        int[] texId;
        /**
         * Quad centre and half-extents in normalized device coordinates, set by videoRenderMove;
         * the defaults cover the whole view.
         */
        float offsetX = 0, offsetY = 0, radiusX = 1, radiusY = 1;
        /**
         * Crop origin and frame extent in texture coordinates from the last draw, read back by
         * videoRenderRectPara.
         */
        float sx, sy, sw, sh;
        long rotateMs = 0;
        int handle = -1;
        ByteBuffer yuvBuf = null;
        ByteBuffer texBuf = null;
        boolean dirty = false;
        boolean freeze = false;
        int zOrder;
        /**
         * -1 chooses automatically, 0 crops to fill, 1 fits the whole frame; actualFullMode
         * records the choice made in the last draw.
         */
        int fullMode;
        int actualFullMode;
        float sxRatio, syRatio;
        /**
         * cfgMirror's low two bits fix the flip unless they equal 3, which follows the buffer;
         * bufMirror -1 forces flipMirror to be recomputed on the next frame.
         */
        int cfgMirror, bufMirror, flipMirror;
        int sourceType = -1;
        int timeStampMs;
        int effectType = 0;
        EffectParam effect_param = null;
        MatchParam match_param = null;
        /**
         * Scale and offset pairs for s and t that map the cropped window onto 0..1.
         */
        float[] texTrans = new float[4];

        /**
         * Returns false only for frames of another render id. Null or empty frames ask ZmfVideo to
         * remove the render; while dirty (previous frame not yet uploaded) or frozen with a known
         * size, frames are dropped.
         */
        @Override
        public boolean onFrame(String _id, int sourceType, int bufAngle, int bufMirror, int width, int height, ByteBuffer yuvBuf, int timeStampMs) {
            if (!renderId.equals(_id))
                return false;
            if (yuvBuf == null || width <= 0 || height <= 0) {
                ZmfVideo.onRenderRequestRemove(view, sourceType, _id);
                return true;
            }
            if (dirty)
                return true;
            if (freeze && this.width > 0 && this.height > 0) {
                return true;
            }

            this.timeStampMs = timeStampMs;

            if (this.bufAngle != bufAngle) {
                this.bufAngle = bufAngle;
                // rotateMs is set one second past elapsedRealtime whenever the angle changes.
                rotateMs = SystemClock.elapsedRealtime() + 1 * 1000;
            }
            if (this.bufMirror != bufMirror) {
                this.bufMirror = bufMirror;
                // Example: the default cfgMirror 0x07 masks to 3, so a sourceType 1 frame with
                // bufMirror 1 sets flipMirror 1 (horizontal); other source types get no flip.
                int cfgMirror = this.cfgMirror & 0x03;
                if (cfgMirror != 0x03) {
                    flipMirror = cfgMirror;
                } else if (sourceType == 1) {
                    flipMirror = bufMirror;
                } else {
                    flipMirror = 0;
                }
                // Compares against the previous frame's source type, since this.sourceType is only
                // updated below.
                if (this.sourceType == sourceType) {
                    rotateMs = SystemClock.elapsedRealtime() + 1 * 1000;
                }
            }

            if (this.bufWidth != width || this.bufHeight != height) {
                // 12 bits per pixel; a 640x480 frame needs 460800 bytes. The buffer only grows and
                // is reused for smaller frames.
                int size = width * height * 3 / 2;
                if (this.yuvBuf == null || this.yuvBuf.capacity() < size) {
                    try {
                        this.yuvBuf = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                    } catch (Throwable e) {
                        ZmfVideo.logError("Failed to allocateDirect()");
                        // The frame is dropped and bufWidth is left unchanged, so the next frame
                        // retries the allocation.
                        return true;
                    }
                }
                // Zero sizes mean the first frame since add; for 90 or 270 the reported width and
                // height are swapped to give the displayed orientation.
                if (this.bufWidth == 0 && this.bufHeight == 0) {
                    if (bufAngle == 90 || bufAngle == 270) {
                        ZmfVideo.onRenderDidReceive(view, sourceType, renderId, height, width, bufAngle);
                    } else {
                        ZmfVideo.onRenderDidReceive(view, sourceType, renderId, width, height, bufAngle);
                    }
                }
                this.bufWidth = width;
                this.bufHeight = height;
            }
            if (this.sourceType != sourceType) {
                this.sourceType = sourceType;
            }
            this.bufAngle = bufAngle;
            // Copies exactly width*height*3/2 bytes by setting the incoming buffer's limit and
            // rewinding it; dirty is set only after the copy completes.
            this.yuvBuf.position(0);
            yuvBuf.limit(width * height * 3 / 2);
            this.yuvBuf.put(yuvBuf.position(0));
            dirty = true;
            view.requestRender();
            return true;
        }
    }

    /**
     * Called on the GL thread for each layer: with all flags true and yuvBuf holding a new frame
     * when dirty, texSizeChanged when the texture grew, or with all false for an idle layer that
     * already has a texture.
     */
    public abstract void onLayerPrepare(Layer layer, boolean resized, boolean texSizeChanged, boolean upload);

    /**
     * Called with the vertex buffer bound and filled for this layer and _transform set; the buffer
     * is unbound after it returns.
     */
    public abstract void onLayerDraw(Layer layer);

    /**
     * Drains every pending GL error, logging each, and returns true if there was any.
     */
    public boolean checkGlError(String op) {
        boolean error = false;
        for (int error_;  (error_ = GLES10.glGetError()) != GLES10.GL_NO_ERROR; ) {
            ZmfVideo.logError(op + ": glError " + error_);
            error = true;
        }
        return error;
    }

    /**
     * Smallest power of two not below v, for v up to 2^30: 640 gives 1024, 480 gives 512, and v of
     * 1 or less gives 1.
     */
    private static int minPowerOf2(int v) {
        int i;
        for (i = 1; i < v; i <<= 1) {
        }
        return i;
    }

    @Override
    public void finalize() throws Throwable {
        _orders.clear();
        for (Layer layer : _layers.values()) {
            ZmfVideo.renderRemoveCallback(layer.handle);
            if (layer.effect_param != null && layer.effect_param.effect != null) {
                for (EffectFx effect : layer.effect_param.effect)
                    if (effect != null)
                        effect.unref();
            }
            ZmfVideo.logError(String.format(Locale.US, "renderStop() missing. remove[%d]:%s", layer.handle, layer.renderId));
        }
        _layers.clear();
        super.finalize();
    }

    @Override
    public boolean has(String id) {
        return _layers.get(id) != null;
    }

    @Override
    public boolean isActive() {
        // True while drawing or while any layer remains registered.
        return (_drawing || _layers.size() > 0);
    }

    /**
     * GLSurfaceView renderer entry; the catch keeps an Exception from escaping the draw call.
     */
    public void onDrawFrame(GL10 gl) {
        try {
            onRender(gl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes over _orders: the first reports start or resize and prepares textures for dirty
     * layers, the second draws every layer that has a texture.
     */
    public void onRender(GL10 gl) {
        if (!_surfaceCreated || !_drawing)
            return;
        final int width = getWidth();
        final int height = getHeight();
        synchronized (_orders) {
            for (Layer layer : _orders) {
                if (!layer.dirty) {
                    if (layer.texWidth > 0 && layer.texHeight > 0)
                        onLayerPrepare(layer, false, false, false);
                    continue;
                }

                boolean swap = (layer.bufAngle == 90 || layer.bufAngle == 270);
                // Once the layer's frame timestamp reaches the match timestamp, renderEffect is
                // called with null arguments and matchType is cleared so this happens once.
                if (layer.match_param != null && layer.match_param.matchType == 1) {
                    if (layer.match_param.timeStampMs <= layer.timeStampMs) {
                        ZmfVideo.renderEffect(this, layer.renderId, 0, null, null);
                        layer.match_param.matchType = 0;
                    }
                }
                // Zeros, as set by videoRenderStart and videoRenderAdd, mean start is not yet
                // reported; otherwise any change in size or angle is reported as a resize, with
                // dimensions swapped for 90 or 270.
                if (layer.width == 0 && layer.height == 0 && layer.angle == 0) {
                    ZmfVideo.onRenderDidStart(this, layer.sourceType, layer.renderId, (swap ? layer.bufHeight : layer.bufWidth), (swap ? layer.bufWidth : layer.bufHeight), layer.bufAngle);
                } else if (layer.width != layer.bufWidth || layer.height != layer.bufHeight || layer.angle != layer.bufAngle) {
                    ZmfVideo.onRenderDidResize(this, layer.sourceType, layer.renderId, (swap ? layer.bufHeight : layer.bufWidth), (swap ? layer.bufWidth : layer.bufHeight), layer.bufAngle);
                }
                layer.width = layer.bufWidth;
                layer.height = layer.bufHeight;
                layer.angle = layer.bufAngle;
                boolean texSizeChanged = false;
                // The texture only grows: 640x360 gives 1024x512, and a later 320x240 frame keeps
                // 1024x512 with texSizeChanged false.
                if (layer.width > layer.texWidth || layer.height > layer.texHeight) {
                    layer.texWidth = minPowerOf2(layer.width);
                    layer.texHeight = minPowerOf2(layer.height);
                    texSizeChanged = true;
                }
                onLayerPrepare(layer, true, texSizeChanged, true);

                layer.dirty = false;
            }
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Created once with the current contents of _vbuf; each layer's data is later written with
        // glBufferSubData.
        if (_vbo[0] == 0) {
            GLES11.glGenBuffers(1, _vbo, 0);
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, _vbo[0]);
            GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, VBUF_SIZE, _vbuf.position(0), GLES11.GL_DYNAMIC_DRAW);
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
            checkGlError("glBufferData");
        }

        synchronized (_orders) {
            for (Layer layer : _orders) {
                // Skips layers whose texture has not been created yet or was released.
                if (layer.texId == null || layer.texId[0] == 0)
                    continue;

                // Set vertex: {-x, y, x, y, -x, -y, x, -y}
                _vbuf.position(0);
                _vbuf.put(-layer.radiusX);
                _vbuf.put(layer.radiusY);
                _vbuf.put(layer.radiusX);
                _vbuf.put(layer.radiusY);
                _vbuf.put(-layer.radiusX);
                _vbuf.put(-layer.radiusY);
                _vbuf.put(layer.radiusX);
                _vbuf.put(-layer.radiusY);


                // For sourceType 1, -2 uses the screen orientation and other negatives the inverse
                // device orientation; other sources combine render and screen orientation for -2
                // and use 0 otherwise.
                int angle = _orient;
                if (angle < 0) {
                    if (layer.sourceType == 1) {
                        if (_orient == -2) {
                            angle = ZmfVideo.sScreenOrient;
                        } else {
                            angle = (360 - ZmfVideo.deviceOrientation()) % 360;
                        }

                        // An unflipped but mirrored sourceType 1 buffer in landscape is turned by
                        // an extra 180 degrees.
                        if (layer.flipMirror == 0 && layer.bufMirror == 1 && (ZmfVideo.deviceOrientation() == 90 || ZmfVideo.deviceOrientation() == 270)) {
                            angle += 180;
                            angle = angle % 360;
                        }
                    } else {
                        if (_orient == -2) {
                            angle = (ZmfVideo.renderOrientation() + ZmfVideo.sScreenOrient) % 360;
                        } else {
                            angle = 0;
                        }
                    }
                }
                // The resulting matrix moves a vertex by the layer offset first and then rotates
                // it about -z.
                Matrix.setIdentityM(_transform, 0);
                Matrix.rotateM(_transform, 0, angle, 0, 0, -1);
                Matrix.translateM(_transform, 0, layer.offsetX, layer.offsetY, 0);

                boolean swapWh = (angle == 90 || angle == 270);
                boolean swapLayer = (layer.angle == 90 || layer.angle == 270);
                float frameWidth, frameHeight;

                frameWidth = layer.width;
                frameHeight = layer.height;
                float sx, sy, sw, sh;
                // Fraction of the texture the frame occupies; 640 pixels in a 1024 texture give
                // 639/1024.
                sw = (frameWidth - 1) / layer.texWidth;
                sh = (frameHeight - 1) / layer.texHeight;

                float outWidth, outHeight;
                // Output size in pixels, swapped for a 90/270 view and again for a 90/270 frame so
                // it is compared in the frame's own orientation.
                outWidth = (swapWh ? height : width) * layer.radiusX;
                outHeight = (swapWh ? width : height) * layer.radiusY;
                if (swapLayer) {
                    float f = outWidth;
                    outWidth = outHeight;
                    outHeight = f;
                }

                // Frame pixels per output pixel on each axis. Example: a 640x480 frame into
                // 1080x1920 gives zoomWidth 0.593 and zoomHeight 0.25, so filling at zoom 0.25
                // would use 270 of 640 columns, a cropRatio of 0.578.
                float zoomWidth = frameWidth / outWidth;
                float zoomHeight = frameHeight / outHeight;
                float cropRatio;
                float zoom;
                if (zoomWidth > zoomHeight) {
                    cropRatio = (frameWidth - zoomHeight * outWidth) / frameWidth;
                    zoom = zoomHeight;
                } else {
                    cropRatio = (frameHeight - zoomWidth * outHeight) / frameHeight;
                    zoom = zoomWidth;
                }
                // -1 picks cropping (0) for small crop ratios, else scaling (1)
                if (layer.fullMode == -1) {
                    // With the example's 0.578, automatic mode picks fitting.
                    if (cropRatio < 0.30)
                        layer.actualFullMode = 0;
                    else
                        layer.actualFullMode = 1;
                } else {
                    layer.actualFullMode = layer.fullMode;
                }
                if (layer.actualFullMode == 1) {
                    // scale the quad so the whole frame keeps its aspect ratio
                    if (swapLayer) {
                        if (zoomHeight <= zoomWidth) {
                            Matrix.scaleM(_transform, 0, zoomHeight / zoomWidth, 1, 1);
                            layer.sxRatio = zoomHeight / zoomWidth;
                            layer.syRatio = 1;
                        } else {
                            Matrix.scaleM(_transform, 0, 1, zoomWidth / zoomHeight, 1);
                            layer.sxRatio = 1;
                            layer.syRatio = zoomWidth / zoomHeight;
                        }
                    } else {
                        if (zoomWidth <= zoomHeight) {
                            Matrix.scaleM(_transform, 0, zoomWidth / zoomHeight, 1, 1);
                            layer.sxRatio = zoomWidth / zoomHeight;
                            layer.syRatio = 1;
                        } else {
                            Matrix.scaleM(_transform, 0, 1, zoomHeight / zoomWidth, 1);
                            layer.sxRatio = 1;
                            layer.syRatio = zoomHeight / zoomWidth;
                        }
                    }
                    // With a 90/270 frame the reported x ratio becomes the factor applied to the
                    // quad's y axis.
                    if (swapLayer) {
                        // swap ratio
                        float f = layer.syRatio;
                        layer.syRatio = layer.sxRatio;
                        layer.sxRatio = f;
                    }
                    sx = 0;
                    sy = 0;
                } else {
                    // crop the texture so the frame fills the layer
                    layer.sxRatio = 1;
                    layer.syRatio = 1;
                    // Half the unused frame pixels on each axis, in texture units; the example
                    // gives sx = (640 - 270) / 2 / 1024, about 0.18, and sy = 0.
                    sy = (frameHeight - zoom * outHeight) / 2 / layer.texHeight;
                    sx = (frameWidth - zoom * outWidth) / 2 / layer.texWidth;
                }

                // Solves s * texTrans[0] - texTrans[1] so that sx maps to 0 and sw - sx to 1; when
                // fitting, sx is 0 and the scale is 1/sw.
                layer.texTrans[0] = 1 / (sw - sx * 2);
                layer.texTrans[1] = sx * layer.texTrans[0];
                layer.texTrans[2] = 1 / (sh - sy * 2);
                layer.texTrans[3] = sy * layer.texTrans[2];

                // Texture coordinate [s, t] per vertex, rotated by the frame angle.
                float[] tex = new float[8];
                // Unrotated frames map top-left to (sx, sy); the other cases rotate which window
                // corner each vertex takes.
                switch (layer.angle) {
                    case 90:
                        tex[0] = sx;
                        tex[1] = sh - sy;
                        tex[2] = sx;
                        tex[3] = sy;
                        tex[4] = sw - sx;
                        tex[5] = sh - sy;
                        tex[6] = sw - sx;
                        tex[7] = sy;
                        break;
                    case 180:
                        tex[0] = sw - sx;
                        tex[1] = sh - sy;
                        tex[2] = sx;
                        tex[3] = sh - sy;
                        tex[4] = sw - sx;
                        tex[5] = sy;
                        tex[6] = sx;
                        tex[7] = sy;
                        break;
                    case 270:
                        tex[0] = sw - sx;
                        tex[1] = sy;
                        tex[2] = sw - sx;
                        tex[3] = sh - sy;
                        tex[4] = sx;
                        tex[5] = sy;
                        tex[6] = sx;
                        tex[7] = sh - sy;
                        break;
                    default:
                        tex[0] = sx;
                        tex[1] = sy;
                        tex[2] = sw - sx;
                        tex[3] = sy;
                        tex[4] = sx;
                        tex[5] = sh - sy;
                        tex[6] = sw - sx;
                        tex[7] = sh - sy;
                        break;
                }

                // { 0 => nothing, 1 => horizontal, 2 => vertical }
                switch (layer.flipMirror & 0x03) {
                    case 0:
                        break;
                    case 1:
                        swap(tex, 0, 2);
                        swap(tex, 1, 3);
                        swap(tex, 4, 6);
                        swap(tex, 5, 7);
                        break;
                    case 2:
                        swap(tex, 0, 4);
                        swap(tex, 1, 5);
                        swap(tex, 2, 6);
                        swap(tex, 3, 7);
                        break;
                }

                // Saved for videoRenderRectPara.
                layer.sx = sx;
                layer.sy = sy;
                layer.sw = sw;
                layer.sh = sh;
                // Follows the eight vertex floats, filling all 16 floats before the whole buffer
                // is uploaded.
                _vbuf.put(tex);

                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, _vbo[0]);
                GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, VBUF_SIZE, _vbuf.position(0));

                onLayerDraw(layer);

                GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
            }
        }
    }

    /**
     * Must run on the GL thread, hence queueEvent by its callers. Zeroing the texture sizes makes
     * the next frame report texSizeChanged, and layers without a new frame stay undrawn until one
     * arrives.
     */
    public void releaseGL() {
        if (_vbo[0] != 0) {
            GLES11.glDeleteBuffers(1, _vbo, 0);
            _vbo[0] = 0;
            checkGlError("glDeleteBuffers");
        }
        synchronized (_orders) {
            for (Layer layer : _orders) {
                if (layer.texId != null) {
                    GLES10.glDeleteTextures(layer.texId.length, layer.texId, 0);
                    layer.texId = null;
                    checkGlError("glDeleteTextures");
                }
                layer.texHeight = 0;
                layer.texWidth = 0;
            }
        }
    }

    @Override
    public void requestRender() {
        // Suppressed while stopped or without a surface, for the layer callbacks and the setters
        // alike.
        if (_drawing && _surfaceCreated)
            super.requestRender();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Queued before the superclass handles destruction, so GL names are deleted on the GL
        // thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseGL();
            }
        });
        super.surfaceDestroyed(holder);
    }

    @Override
    public int videoRenderActualFillMode(String renderId) {
        Layer layer = _layers.get(renderId);
        if (layer == null)
            return -1;
        return layer.actualFullMode;
    }

    /**
     * Always returns 0. A new layer gets cfgMirror 0x07 (follow the source) and bufMirror -1 so
     * its first frame computes flipMirror; re-adding an existing id resets its sizes so start is
     * reported again and re-sorts it only if the zOrder changed.
     */
    @Override
    public int videoRenderAdd(String _id, int order, int fullMode) {
        Layer layer = _layers.get(_id);
        if (layer == null) {
            layer = new Layer();
            layer.view = this;
            layer.renderId = _id;
            layer.zOrder = order;
            layer.fullMode = fullMode;
            layer.bufWidth = 0;
            layer.bufHeight = 0;
            layer.width = 0;
            layer.height = 0;
            layer.sxRatio = 1;
            layer.syRatio = 1;
            layer.cfgMirror = 0x07;
            layer.bufMirror = -1;
            _layers.put(_id, layer);
            layer.handle = ZmfVideo.renderAddCallback(layer);
            synchronized (_orders) {
                orderLayer(layer);
            }
        } else {
            synchronized (_orders) {
                layer.fullMode = fullMode;
                layer.bufWidth = 0;
                layer.bufHeight = 0;
                layer.width = 0;
                layer.height = 0;
                if (layer.zOrder != order) {
                    layer.zOrder = order;
                    _orders.remove(layer);
                    orderLayer(layer);
                }
            }
        }
        ZmfVideo.logInfo(String.format(Locale.US, "add[%d]:%s", layer.handle, layer.renderId));
        return 0;
    }

    @Override
    public int videoRenderFillMode(String _id, int fullMode) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        layer.fullMode = fullMode;
        requestRender();
        return 0;
    }

    @Override
    public int videoRenderFreeze(String _id, boolean freeze) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        // Applies from the next frame; onFrame only drops frames once a frame size is known.
        layer.freeze = freeze;
        return 0;
    }

    @Override
    public int videoRenderMirror(String _id, int cfgMirror) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        if (layer.cfgMirror != cfgMirror) {
            layer.cfgMirror = cfgMirror;
            // -1 can never match a received mirror value, so the next frame recomputes flipMirror.
            layer.bufMirror = -1;
            requestRender();
        }
        return 0;
    }

    @Override
    public int videoRenderMove(String _id, float left, float top, float right, float bottom) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        // Maps a view-fraction rectangle (y down, 0..1) to a centre and half-extents in device
        // coordinates; left 0.5, right 1, top 0, bottom 0.5 gives offset and radius both (0.5,
        // 0.5), the top-right quarter.
        layer.offsetX = left + right - 1;
        layer.offsetY = 1 - (top + bottom);
        layer.radiusX = right - left;
        layer.radiusY = bottom - top;
        requestRender();
        return 0;
    }

    @Override
    public float[] videoRenderRectPara(String renderId) {
        Layer layer = _layers.get(renderId);
        if (layer == null)
            return null;
        // Crop origin in texture pixels and the fit ratios, all from the last draw; null for an
        // unknown id.
        return new float[]{layer.sx * layer.texWidth, layer.sy * layer.texHeight, layer.sxRatio, layer.syRatio};
    }

    @Override
    public int videoRenderRemove(String _id) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        // Removes the layer from both collections, unregisters its callback and drops its effect
        // references; -1 for an unknown id.
        _layers.remove(_id);
        synchronized (_orders) {
            _orders.remove(layer);
        }
        ZmfVideo.renderRemoveCallback(layer.handle);
        if (layer.effect_param != null && layer.effect_param.effect != null) {
            for (EffectFx effect : layer.effect_param.effect)
                if (effect != null)
                    effect.unref();
        }
        ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", layer.handle, layer.renderId));
        return 0;
    }

    @Override
    public int videoRenderRemoveAll() {
        // Clears the draw order first, then unregisters and releases each registered layer.
        synchronized (_orders) {
            _orders.clear();
        }
        for (Layer layer : _layers.values()) {
            ZmfVideo.renderRemoveCallback(layer.handle);
            if (layer.effect_param != null && layer.effect_param.effect != null) {
                for (EffectFx effect : layer.effect_param.effect)
                    if (effect != null)
                        effect.unref();
            }
            ZmfVideo.logInfo(String.format(Locale.US, "remove[%d]:%s", layer.handle, layer.renderId));
        }
        _layers.clear();
        return 0;
    }

    @Override
    public int videoRenderReplace(String _id, String replacedId) {
        Layer layer = _layers.get(_id);
        if (layer == null)
            return -1;
        // onFrame compares against renderId, so after this only frames for the new id are
        // accepted; the draw order is unchanged.
        layer.renderId = replacedId;
        layer.bufMirror = -1;
        _layers.remove(_id);
        _layers.put(replacedId, layer);
        return 0;
    }

    @Override
    public int videoRenderRotate(int angle) {
        // Negative values keep the automatic rotation modes described at _orient.
        _orient = angle;
        requestRender();
        return 0;
    }

    @Override
    public int videoRenderStart() {
        // Resetting the prepared sizes makes the next frame of each layer report start again;
        // returns -1 if already drawing.
        if (!_drawing) {
            _drawing = true;
            synchronized (_orders) {
                for (Layer layer : _orders) {
                    layer.width = 0;
                    layer.height = 0;
                    layer.angle = 0;
                }
            }
            onResume();
            requestRender();
            return 0;
        }
        return -1;
    }

    @Override
    public int videoRenderStop() {
        if (_drawing) {
            _drawing = false;
            // Texture and buffer release is queued before onPause; returns 0 whether or not
            // drawing was active.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseGL();
                }
            });
            onPause();
        }
        return 0;
    }
}
