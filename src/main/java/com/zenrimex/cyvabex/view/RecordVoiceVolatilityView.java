/*
 * Draws a row of vertical bars that scroll to show recent voice volume. Callers push raw levels
 * through setVolume into a three-slot VolumeSampler. Each onDraw paints the current bars and,
 * unless stopped, turns the sampler average into a new bar height and posts message 101 for 50 ms
 * later. InvalidateHandler answers that message with invalidate, so drawing and sampling repeat on
 * their own until setStop(true) makes the next draw clear everything.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.WeakReferenceHandler;
import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;
import app.util2.DensityUtils;
import app.util2.IntentUtils;

public class RecordVoiceVolatilityView extends View {

    /**
     * The values the gravity attribute can carry, matched by the switch in drawBars; any other
     * value falls through to bottom alignment.
     */
    public final int alignBottom = 0;
    public final int alignCenter = 1;
    public final int alignTop = 2;

    public final Paint paint;
    public final float barWidth;
    public final float barSpacing;
    public final float maxVolume;
    public final float minHeight;
    /**
     * Lowers the volume that fills a bar: addSample uses maxVolume * (1 - sensitivity / 10), so
     * the defaults 100 and 4 give 60.
     */
    public final int sensitivity;
    public final int gravity;
    /**
     * When true, bar slots with no sample yet are drawn at minHeight; when false, drawing stops at
     * the first empty slot.
     */
    public final boolean keepBars;
    public final boolean mirrored;
    /**
     * Read on every onDraw; while true, each draw clears all samples and schedules no further
     * tick.
     */
    public boolean stopped;

    /**
     * Bar heights in pixels as Float, newest at index 0; addSample keeps the size no larger than
     * the current bar count.
     */
    public final List samples = new ArrayList<>();

    public final VolumeSampler sampler = new VolumeSampler();

    public final InvalidateHandler handler = new InvalidateHandler(this);

    public RecordVoiceVolatilityView(Context context) {
        this(context, null);
    }

    public RecordVoiceVolatilityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordVoiceVolatilityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RecordVoiceVolatilityView);

        final int defaultColor = DensityUtils.getColor(context, ResourceIdsPrimary.voiceBarColor);
        final int color = a.getColor(StyleableAttrs.RecordVoiceVolatilityView_barColor, defaultColor);
        maxVolume = a.getFloat(StyleableAttrs.RecordVoiceVolatilityView_maxVolume, 100f);
        sensitivity = a.getInt(StyleableAttrs.RecordVoiceVolatilityView_sensitivity, 4);

        // Defaults are 2dp bars, 3dp gaps and a 4dp minimum height; the stroke width set below
        // equals barWidth, so each line is one bar wide.
        barWidth = a.getDimension(StyleableAttrs.RecordVoiceVolatilityView_barWidth, DensityUtils.dpToPx(context, 2f));
        barSpacing = a.getDimension(StyleableAttrs.RecordVoiceVolatilityView_barSpacing, DensityUtils.dpToPx(context, 3f));
        minHeight = a.getDimension(StyleableAttrs.RecordVoiceVolatilityView_minHeight, DensityUtils.dpToPx(context, 4f));
        gravity = a.getInt(StyleableAttrs.RecordVoiceVolatilityView_gravity, alignBottom);
        keepBars = a.getBoolean(StyleableAttrs.RecordVoiceVolatilityView_keepBars, true);
        mirrored = a.getBoolean(StyleableAttrs.RecordVoiceVolatilityView_mirrored, false);

        a.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        reset();
    }

    public final void drawBars(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        final float halfWidth = width;
        final int barCount = countBars(halfWidth);
        // Mirrors around the centre when exactly one of mirrored and right-to-left layout holds,
        // moving the newest bar to the right edge; both together cancel out.
        if (mirrored ^ IntentUtils.isRtlLayout(getContext())) {
            canvas.scale(-1, 1, width / 2f, height / 2f);
        }

        for (int i = 0; i < barCount; i++) {
            // Centre of slot i: with barWidth 2 and spacing 3, bar 0 sits at x 1 and bar 2 at x
            // 11.
            final float barX = (i * (barWidth + barSpacing)) + barWidth / 2;
            float barHeight;
            if (i < samples.size()) {
                barHeight = (float) samples.get(i);
            } else {
                if (!keepBars) {
                    break;
                }
                barHeight = minHeight;
            }
            // Round caps extend a stroke by half its width past each end, so the barWidth / 2
            // shift puts the top of the cap at the intended edge; bottom alignment with height
            // 100, barHeight 30 and barWidth 2 starts the line at 71.
            final float baseLine;
            switch (gravity) {
                case alignCenter:
                    baseLine = (height - barHeight) / 2f + barWidth / 2;
                    break;
                case alignTop:
                    baseLine = barWidth / 2f;
                    break;
                case alignBottom:
                default:
                    baseLine = height - barHeight + barWidth / 2;
                    break;
            }
            canvas.drawLine(barX, baseLine, barX, baseLine + barHeight, paint);
        }
    }

    public final int countBars(float width) {
        // Whole slots plus one more if the leftover still fits a bar: width 23, barWidth 2,
        // spacing 3 gives 4 slots and a leftover of 3 > 2, so 5 bars.
        int barCount = (int) (width / (barWidth + barSpacing));
        if (width - ((barWidth + barSpacing) * barCount) > barWidth) {
            ++barCount;
        }
        return barCount;
    }

    public void reset() {
        samples.clear();
        sampler.clear();
    }

    /**
     * Ring buffer of the last three volume values.
     */
    public static class VolumeSampler {

        public final int windowSize = 3;
        public final float[] samples = new float[3];
        public int cursor = 0;

        public float average() {
            float total = 0;
            for (float sample : samples) {
                total += sample;
            }
            // Always divides by three, so zeros left by clear dilute early readings: after reset
            // and one add(90) the average is 30.
            return total / 3;
        }

        public void clear() {
            Arrays.fill(samples, 0);
            cursor = 0;
        }

        public void add(float sample) {
            samples[cursor] = sample;
            // Wraps so the fourth value overwrites the first.
            if (++cursor == windowSize) {
                cursor = 0;
            }
        }
    }

    public final void addSample() {
        float level = sampler.average();
        // A level at or above the threshold fills the view; with the threshold 60, level 30 gives
        // minHeight plus half of the remaining height, and max(0, …) keeps negative levels at
        // minHeight.
        final float realMaxVolume = Math.max(level, maxVolume * (1f - sensitivity / 10f));
        float barHeight = minHeight + (getHeight() - minHeight) * Math.max(0f, level / realMaxVolume);
        int barCount = countBars(getWidth());
        // Drops the oldest entry once the row is full, so the new bar enters at index 0 and the
        // row scrolls away from the start edge.
        if (samples.size() >= barCount) {
            samples.remove(samples.size() - 1);
        }
        samples.add(0, barHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBars(canvas);
        if (stopped) {
            reset();
        } else {
            // Only one tick may be pending, so extra redraws from layout or other invalidations
            // neither add samples nor queue duplicate messages; the new sample appears on the next
            // draw.
            if (!handler.hasMessages(101)) {
                addSample();
                handler.sendEmptyMessageDelayed(101, 50);
            }
        }
    }

    public void setStop(boolean stop) {
        stopped = stop;
    }

    public void setVolume(int volume) {
        // Only records the level; it reaches the screen when the next tick calls addSample.
        sampler.add(volume);
    }

    public static class InvalidateHandler extends WeakReferenceHandler {

        public InvalidateHandler(RecordVoiceVolatilityView view) {
            super(view);
        }

        @Override
        public void onMessageReceived(Message msg, Object view) {
            invalidateView(msg, (RecordVoiceVolatilityView) view);
        }

        public void invalidateView(Message msg, RecordVoiceVolatilityView view) {
            // Only message 101, the tick posted by onDraw, triggers a redraw, which draws and
            // schedules the next tick, giving about one new bar per 50 ms.
            if (msg.what == 101) {
                view.invalidate();
            }
        }
    }
}
