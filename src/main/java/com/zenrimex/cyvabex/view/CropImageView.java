package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.cyvabex.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An image under a square crop frame in the middle of the view; the image is zoomed and moved
 * under the frame as in TouchImageView. saveCroppedBitmap writes what the frame shows, at the
 * asked size, as a JPEG file and tells the listener.
 */
public class CropImageView extends TouchImageView {

    public interface OnBitmapSaveCompleteListener {
        void onBitmapSaved(File file);

        void onBitmapSaveFailed(File file);
    }

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private OnBitmapSaveCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnBitmapSaveCompleteListener(@Nullable OnBitmapSaveCompleteListener listener) {
        this.listener = listener;
    }

    /** The square frame: 80% of the view's shorter side, centred. */
    private RectF frame() {
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = frame();
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    /**
     * Draws the framed part of the image into a width x height bitmap (the frame's size where
     * either is 0) and writes it into dir; in the background when background is true. The
     * listener hears the outcome on the main thread.
     */
    public void saveCroppedBitmap(File dir, int width, int height, boolean background) {
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        Drawable drawable = getDrawable();
        RectF frame = frame();
        if (drawable == null || frame.isEmpty()) {
            report(file, false);
            return;
        }
        int outWidth = width > 0 ? width : Math.round(frame.width());
        int outHeight = height > 0 ? height : Math.round(frame.height());
        Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        canvas.scale(outWidth / frame.width(), outHeight / frame.height());
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);
        Runnable write = () -> {
            boolean ok;
            try (OutputStream out = new FileOutputStream(file)) {
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                ok = false;
            }
            bitmap.recycle();
            boolean saved = ok;
            mainHandler.post(() -> report(file, saved));
        };
        if (background) {
            new Thread(write, "crop-save").start();
        } else {
            write.run();
        }
    }

    private void report(File file, boolean saved) {
        OnBitmapSaveCompleteListener current = listener;
        if (current == null) return;
        if (saved) {
            current.onBitmapSaved(file);
        } else {
            current.onBitmapSaveFailed(file);
        }
    }
}
