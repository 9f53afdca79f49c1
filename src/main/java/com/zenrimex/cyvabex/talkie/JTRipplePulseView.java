package com.zenrimex.cyvabex.talkie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Rings that grow from the view's centre to its edge and fade out while they grow, one new ring
 * every third of a period. It pulses for as long as it is shown: GONE or INVISIBLE stops it.
 */
public class JTRipplePulseView extends View {

    private static final long PERIOD_MS = 1800L;
    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JTRipplePulseView(Context context) {
        this(context, null);
    }

    public JTRipplePulseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JTRipplePulseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        setPulseColor(Color.WHITE);
    }

    public void setPulseColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        if (maxRadius <= 0) return;
        int baseAlpha = Color.alpha(paint.getColor());
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < RINGS; i++) {
            float fraction = ((now + i * PERIOD_MS / RINGS) % PERIOD_MS) / (float) PERIOD_MS;
            paint.setAlpha((int) (baseAlpha * (1f - fraction) * 0.6f));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
            paint.setAlpha(baseAlpha);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
