/*
 * Draws avatar drawables held in indexed slots, laid out by their count, plus an optional text
 * band. Loaders fill slots through setDrawableAt, which also makes this view the drawable's
 * callback, so the drawable's own invalidations redraw the view and verifyDrawable accepts them.
 * onMeasure takes avatarSize as the preferred square side. onDraw sizes, places and optionally
 * clips each slot before painting the text.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture of an avatar: one image, or two for a group (the first at the top-start, the second
 * over it at the bottom-end), each avatarSize wide, clipped to circles when circular, with an
 * optional line of text across the bottom.
 */
public class AvatarLayerView extends View {

    /**
     * Slots by index. A slot may hold null; it is then skipped when drawing but still counts
     * toward the layout.
     */
    private final List<Drawable> drawables = new ArrayList<>();
    private final Path clip = new Path();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textBackground = new Paint();
    private int avatarSize;
    private boolean circular;
    @Nullable
    private String bottomText;

    public AvatarLayerView(Context context) {
        this(context, null);
    }

    public AvatarLayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarLayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textBackground.setColor(0x80000000);
    }

    public AvatarLayerView setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
        requestLayout();
        invalidate();
        return this;
    }

    public AvatarLayerView setCircular(boolean circular) {
        this.circular = circular;
        invalidate();
        return this;
    }

    /** 0 removes the text. */
    public void setBottomText(@StringRes int resId) {
        bottomText = resId == 0 ? null : getContext().getString(resId);
        invalidate();
    }

    public int getNumberOfDrawables() {
        return drawables.size();
    }

    public Drawable getDrawableAt(int index) {
        return drawables.get(index);
    }

    /**
     * Puts the drawable in slot index; a slot past the end is added (slots before it left empty
     * are filled with nothing drawn), null empties the slot.
     */
    public void setDrawableAt(int index, @Nullable Drawable drawable) {
        // Pads with nulls so that index becomes a valid slot; for example, index 1 on an empty
        // list adds two slots.
        while (drawables.size() <= index) {
            drawables.add(null);
        }
        Drawable old = drawables.set(index, drawable);
        // Detaches the replaced drawable so its later invalidations no longer reach this view.
        if (old != null && old != drawable) old.setCallback(null);
        if (drawable != null) drawable.setCallback(this);
        invalidate();
    }

    public void removeDrawable(int index) {
        if (index < 0 || index >= drawables.size()) return;
        Drawable old = drawables.remove(index);
        if (old != null) old.setCallback(null);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return drawables.contains(who) || super.verifyDrawable(who);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With avatarSize unset or 0, the suggested minimum width is used; resolveSize then
        // honours the parent's limits.
        int size = avatarSize > 0 ? avatarSize : getSuggestedMinimumWidth();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int count = drawables.size();
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < count; i++) {
            Drawable drawable = drawables.get(i);
            if (drawable == null) continue;
            // With two or more slots, each image is 70% of the shorter side; otherwise it takes
            // the full shorter side. For example, 100x100 gives 70 px images at (0,0) and (30,30).
            int size = count > 1 ? Math.round(Math.min(width, height) * 0.7f) : Math.min(width, height);
            // In RTL the XOR swaps sides, so slot 0 goes to the right edge and the others to the
            // left. All slots past the first share the bottom-end spot.
            int left = count > 1 ? (i == 0 ^ rtl ? 0 : width - size) : (width - size) / 2;
            int top = count > 1 ? (i == 0 ? 0 : height - size) : (height - size) / 2;
            drawable.setBounds(left, top, left + size, top + size);
            // Save and restore confine the circle clip to this one image.
            int save = canvas.save();
            if (circular) {
                clip.reset();
                clip.addCircle(left + size / 2f, top + size / 2f, size / 2f, Path.Direction.CW);
                canvas.clipPath(clip);
            }
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (bottomText != null) {
            // The text band is the bottom quarter, with text at 60% of the band's height; for
            // example, height 80 gives a 20 px band and 12 px text.
            float textHeight = height / 4f;
            textPaint.setTextSize(textHeight * 0.6f);
            canvas.drawRect(0, height - textHeight, width, height, textBackground);
            canvas.drawText(bottomText, width / 2f,
                    height - textHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
