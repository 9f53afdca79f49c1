/*
 * Keeps one oval GradientDrawable as the view's background. Every setter rebuilds its fill and
 * ring colour lists from the stored colours. Android then picks the entry that matches the current
 * enabled, selected and pressed state, so callers only set colours and toggle those states.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round image button (call and conference controls): its icon sits on a circle whose colour
 * follows the button's state. A selected colour that was never set falls back to the
 * unselected one.
 */
public class CircleButton extends AppCompatImageView {

    private final GradientDrawable circle = new GradientDrawable();
    private int normalColor = Color.TRANSPARENT;
    private int pressedColor = Color.TRANSPARENT;
    private int disabledColor = Color.TRANSPARENT;
    /**
     * Null means not set. updateColors then uses normalColor in its place, and pressedColor in
     * place of selectedPressedColor.
     */
    private Integer selectedColor;
    private Integer selectedPressedColor;
    /**
     * Stroke widths are in dp; updateColors converts them to pixels.
     */
    private int normalStrokeWidth;
    private int normalStrokeColor = Color.TRANSPARENT;
    private int pressedStrokeWidth;
    private int pressedStrokeColor = Color.TRANSPARENT;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        // CENTER draws the icon at its own size in the middle of the circle, without scaling it.
        setScaleType(ScaleType.CENTER);
        setClickable(true);
        // All colours start transparent, so until a setter runs the circle is invisible and only
        // the icon shows.
        updateColors();
    }

    public void setBackgroundNormalColor(@ColorInt int color) {
        normalColor = color;
        updateColors();
    }

    public void setBackgroundPressedColor(@ColorInt int color) {
        pressedColor = color;
        updateColors();
    }

    public void setBackgroundDisabledColor(@ColorInt int color) {
        disabledColor = color;
        updateColors();
    }

    public void setBackgroundSelectedColor(@ColorInt int color) {
        selectedColor = color;
        updateColors();
    }

    public void setBackgroundSelectedPressedColor(@ColorInt int color) {
        selectedPressedColor = color;
        updateColors();
    }

    /**
     * The ring drawn round the circle when not pressed: its width in dp and its colour.
     */
    public void setNormalStroke(int widthDp, @ColorInt int color) {
        normalStrokeWidth = widthDp;
        normalStrokeColor = color;
        updateColors();
    }

    /**
     * The ring while pressed. The circle has one ring width: the wider of the two.
     */
    public void setPressedStroke(int widthDp, @ColorInt int color) {
        pressedStrokeWidth = widthDp;
        pressedStrokeColor = color;
        updateColors();
    }

    private void updateColors() {
        int selected = selectedColor != null ? selectedColor : normalColor;
        int selectedPressed = selectedPressedColor != null ? selectedPressedColor : pressedColor;
        // The first state set that matches wins. Disabled beats everything, selected-and-pressed
        // must come before selected alone, and the empty set catches the rest. For example, a
        // pressed, selected, enabled button gets selectedPressed.
        circle.setColor(new ColorStateList(
                new int[][]{
                        {-android.R.attr.state_enabled},
                        {android.R.attr.state_selected, android.R.attr.state_pressed},
                        {android.R.attr.state_selected},
                        {android.R.attr.state_pressed},
                        {}
                },
                new int[]{disabledColor, selectedPressed, selected, pressedColor, normalColor}));
        // Example: widths of 1 and 2 dp on a screen of density 2.75 give round(5.5) = 6 px. While
        // both widths are 0, no stroke is set here.
        int strokeWidth = Math.max(normalStrokeWidth, pressedStrokeWidth);
        if (strokeWidth > 0) {
            circle.setStroke(Math.round(strokeWidth * getResources().getDisplayMetrics().density),
                    new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                            new int[]{pressedStrokeColor, normalStrokeColor}));
        }
    }
}
