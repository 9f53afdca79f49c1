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
    private Integer selectedColor;
    private Integer selectedPressedColor;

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
        setScaleType(ScaleType.CENTER);
        setClickable(true);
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

    private void updateColors() {
        int selected = selectedColor != null ? selectedColor : normalColor;
        int selectedPressed = selectedPressedColor != null ? selectedPressedColor : pressedColor;
        circle.setColor(new ColorStateList(
                new int[][]{
                        {-android.R.attr.state_enabled},
                        {android.R.attr.state_selected, android.R.attr.state_pressed},
                        {android.R.attr.state_selected},
                        {android.R.attr.state_pressed},
                        {}
                },
                new int[]{disabledColor, selectedPressed, selected, pressedColor, normalColor}));
    }
}
