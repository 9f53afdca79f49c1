/*
 * Shows five paint-width icons in a centered horizontal row and tracks which one is selected.
 * Selection is shown only by tint: the chosen icon gets selectedColor, and the previous one
 * returns to the style color, which is white, or the dark icon color for style 4. Taps select an
 * icon and notify the listener with its index, while setSelectedIndex selects without notifying.
 * setDoodleStyle recolors all icons and keeps the selected one highlighted.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import app.res.ResourceIdsSecondary;

import app.util2.DensityUtils;
import app.util2.DrawableUtils;

public class PaintWidthLayout extends LinearLayout {

    public PaintWidthListener listener;
    public List<ImageView> widthViews;
    public ImageView selectedView;
    /**
     * The tint given to the selected icon; this class never changes it.
     */
    public int selectedColor = 0xFF262626;
    public int selectedIndex;
    /**
     * The array order defines the indices, so index 0 is the first drawable here, and the array
     * length fixes the number of icons.
     */
    public final int[] widthIcons = {ResourceIds.paint_width_xs, ResourceIds.paint_width_s, ResourceIds.paint_width_m, ResourceIds.paint_width_l, ResourceIds.paint_width_xl};
    public int doodleStyle;

    public PaintWidthLayout(Context context) {
        this(context, null);
    }

    public PaintWidthLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintWidthLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // widthIcons and clickListener are initialized before this body runs, so initViews can use
        // both.
        initViews(context);
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the icon ImageViews, so every click it receives
            // comes from one of them.
            ImageView iv = (ImageView) v;
            selectView(iv);
            selectedIndex = (int) iv.getTag();
            if (listener != null) {
                listener.onWidthSelected(selectedIndex);
            }
        }
    };

    public final void initViews(Context context) {
        widthViews = new ArrayList<>(widthIcons.length);
        int iconSize = DensityUtils.dpToPx(context, 34.0F);
        int spacing = DensityUtils.dpToPx(context, 20.0F);
        Space head = new Space(context);
        LayoutParams headLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLp.weight = 1;
        addView(head, headLp);
        // Icons are 34dp squares with 20dp between them, placed between weight-1 spacers that
        // center the row.
        for (int i = 0; i < widthIcons.length; ++i) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageDrawable(AppCompatResources.getDrawable(context, widthIcons[i]));
            imageView.setOnClickListener(clickListener);
            imageView.setTag(i);
            widthViews.add(imageView);
            LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
            if (i != 0) {
                iconLp.leftMargin = spacing;
            }
            addView(imageView, iconLp);
        }
        Space tail = new Space(context);
        LayoutParams tailLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tailLp.weight = 1;
        addView(tail, tailLp);
    }

    public PaintWidthLayout setOnWidthSelectListener(PaintWidthListener listener) {
        return setListener(listener);
    }

    public PaintWidthLayout setListener(PaintWidthListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Compares each icon against selectedView, so the highlight survives a style change; the
     * stored style is then used by selectView for icons it deselects.
     */
    public void setDoodleStyle(int doodleStyle) {
        this.doodleStyle = doodleStyle;
        for (ImageView widthView : widthViews) {
            // Recolors every icon; the selected one keeps the selected color.
            widthView.setImageDrawable(DrawableUtils.tintDrawable(widthView.getDrawable(), widthView == selectedView ? selectedColor : (doodleStyle == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_icon_dark) : Color.WHITE)));
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(index, 0);
        // Clamps the index to 0..4. For example, -1 becomes 0 and 9 becomes 4. The listener is not
        // notified.
        selectedIndex = index >= widthIcons.length ? widthIcons.length - 1 : selectedIndex;
        selectView(widthViews.get(selectedIndex));
    }

    public final void selectView(ImageView view) {
        // Re-tints the icon's current drawable instead of reloading it, so selecting the same icon
        // again only reapplies selectedColor.
        view.setImageDrawable(DrawableUtils.tintDrawable(view.getDrawable(), selectedColor));
        if (selectedView != null && selectedView != view) {
            selectedView.setImageDrawable(DrawableUtils.tintDrawable(selectedView.getDrawable(), doodleStyle == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_icon_dark) : Color.WHITE));
        }
        selectedView = view;
    }

    /**
     * Receives the zero-based index into widthIcons.
     */
    public interface PaintWidthListener {
        void onWidthSelected(int selectedIndex);
    }
}
