package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

/**
 * TextView whose start and end icons may be vector drawables, loaded through AppCompat so they
 * work on every API level. Each side keeps its own gap to the text.
 */
public class VectorCompatTextView extends AppCompatTextView {

    private Drawable drawableStart;
    private Drawable drawableEnd;
    private Drawable drawableTop;
    private int startPadding;
    private int endPadding;
    @ColorInt
    private int iconColor;

    public VectorCompatTextView(Context context) {
        super(context);
    }

    public VectorCompatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads a drawable, tints it with the color and gives it the size in pixels.
     */
    public static Drawable createDrawable(Context context, @DrawableRes int res, @ColorInt int color,
                                          int width, int height) {
        Drawable drawable = AppCompatResources.getDrawable(context, res);
        if (drawable == null) return null;
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * 0, or an id that names no drawable, removes the start icon.
     */
    public void setVectorDrawableStart(@DrawableRes int resId) {
        setVectorDrawableStart(load(resId));
    }

    public void setVectorDrawableStart(@Nullable Drawable drawable) {
        drawableStart = drawable;
        applyDrawables();
    }

    /**
     * Same as {@link #setVectorDrawableStart(Drawable)}: null removes the start icon.
     */
    public void setDrawableStart(@Nullable Drawable drawable) {
        setVectorDrawableStart(drawable);
    }

    /**
     * The icon above the text, at its intrinsic size; null removes it.
     */
    public void setDrawableTop(@Nullable Drawable drawable) {
        drawableTop = drawable;
        applyDrawables();
    }

    /**
     * 0, or an id that names no drawable, removes the end icon.
     */
    public void setVectorDrawableEnd(@DrawableRes int resId) {
        setVectorDrawableEnd(load(resId));
    }

    public void setVectorDrawableEnd(@Nullable Drawable drawable) {
        drawableEnd = drawable;
        applyDrawables();
    }

    /**
     * The gaps in pixels between the text and the start icon, and between the text and the end icon.
     */
    public void setVectorDrawablePadding(int startPadding, int endPadding) {
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        applyDrawables();
    }

    @ColorInt
    public int getIconColor() {
        return iconColor;
    }

    /** Tints every icon of the view with the colour. */
    public void setIconColor(@ColorInt int color) {
        iconColor = color;
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(color));
    }

    @Nullable
    private Drawable load(@DrawableRes int resId) {
        if (resId == 0) return null;
        try {
            return AppCompatResources.getDrawable(getContext(), resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void applyDrawables() {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        setCompoundDrawablePadding(0);
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                inset(drawableStart, rtl ? startPadding : 0, rtl ? 0 : startPadding), drawableTop,
                inset(drawableEnd, rtl ? 0 : endPadding, rtl ? endPadding : 0), null);
    }

    @Nullable
    private static Drawable inset(@Nullable Drawable drawable, int left, int right) {
        if (drawable == null || (left == 0 && right == 0)) return drawable;
        return new InsetDrawable(drawable, left, 0, right, 0);
    }
}
