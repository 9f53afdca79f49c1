/*
 * Builds a horizontal row of color dots from color resource ids, with weighted spacers between
 * them, and forwards choices to a ColorSelectListener. A tap reports the resolved color. A long
 * press reports the row's mode and the dot's center, then records in AppSettings that a long press
 * happened.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.content.ContextCompat;

import account.store.AppSettings;
import app.util2.DensityUtils;

public class ColorSelectLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public int[] colors;
    public ColorSelectViewPagerLayout.ColorSelectListener colorListener;
    public int mode;

    public ColorSelectLayout(Context context) {
        this(context, null);
    }

    /**
     * Spacers weigh 2 before the first dot, 1 before each other dot and 2 after the last, so the
     * outer gaps are twice the inner ones. Views are appended to any existing children, and
     * onClick's index math relies on spacer and dot alternating from child 0.
     */
    public void setColors(int[] colors, int checkBackgroundRes) {
        this.colors = colors;
        int dotSize = DensityUtils.toPixels(getContext(), 24.0F);
        int colorSize = DensityUtils.toPixels(getContext(), 32.0F);
        for (int i = 0; i < colors.length; i++) {
            Space spaceLeft = new Space(getContext());
            final LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp0.weight = i == 0 ? 2 : 1;
            spaceLeft.setLayoutParams(lp0);
            addView(spaceLeft);

            DoodleDotView colorView = new DoodleDotView(getContext(), dotSize, colors[i], checkBackgroundRes);
            colorView.setLayoutParams(new LayoutParams(colorSize, colorSize));
            colorView.setOnClickListener(this);
            colorView.setOnLongClickListener(this);
            addView(colorView);

            if (i == colors.length - 1) {
                Space spaceRight = new Space(getContext());
                final LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp1.weight = 2;
                spaceRight.setLayoutParams(lp1);
                addView(spaceRight);
            }
        }
    }

    public ColorSelectLayout setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (!(view instanceof DoodleDotView)) {
            return;
        }

        // Each color dot is preceded by a spacer, so the color index is half the child index
        int index = indexOfChild(view);

        if (colorListener != null) {
            // The stored entries are resource ids, so they are resolved to ARGB colors here before
            // being reported.
            colorListener.onColorSelected(ContextCompat.getColor(getContext(), colors[index / 2]));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (colorListener != null) {
            View container = (View) getParent();
            // x is the dot's center within this row. y adds the parent's top to the dot's top and
            // half its height, for example 40 + 8 + 48 = 96.
            int centerX = v.getLeft() + v.getWidth() / 2;
            int centerY = container.getTop() + v.getTop() + v.getHeight() / 2;
            colorListener.onColorTouched(mode, new Point(centerX, centerY));

            AppSettings.markDoodleCustomColorLongPressed();
            // Returning true consumes the long press, so Android does not also deliver a click for
            // the same press.
            return true;
        }
        // Without a listener the long press is not consumed.
        return false;
    }

    public void setColorListener(ColorSelectViewPagerLayout.ColorSelectListener colorListener) {
        this.colorListener = colorListener;
    }

    public ColorSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
