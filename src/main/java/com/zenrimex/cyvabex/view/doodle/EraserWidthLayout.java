/*
 * Builds a horizontal row of eraser-width choices followed by an eraser action icon, all centered
 * between two weighted spacers. Each width is a dot inside a fixed-size container. Clicking a
 * container selects its dot, stores the dot's index and reports it to the listener, while
 * setSelectedIndex performs the same selection without notifying anyone. selectView and
 * setDoodleStyle share doodleStyle and selectedView, so the ring, the plain dots and the eraser
 * icon are recolored together. XML attributes can override the number of widths and both dot
 * drawables before the views are built.
 */
package com.zenrimex.cyvabex.view.doodle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.StyleableAttrs;

import app.util2.DensityUtils;
import app.util2.DrawableUtils;

public class EraserWidthLayout extends LinearLayout {

    /**
     * May be null; every callback checks it before calling.
     */
    public EraserWidthListener listener;
    public List<ImageView> widthViews;
    public ImageView eraserIcon;
    /**
     * The dot currently showing the selection ring; it stays null until the first selection.
     */
    public ImageView selectedView;
    public int doodleStyle;
    public int selectedIndex;
    /**
     * The default of 5 and the two drawables below apply when no attrs are given or an attribute
     * is missing.
     */
    public int widthCount = 5;
    public int widthIconRes = ResourceIds.eraser_width_dot;
    public int selectedRingRes = ResourceIds.eraser_width_dot_selected;

    public EraserWidthLayout(Context context) {
        this(context, null);
    }

    public EraserWidthLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EraserWidthLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before buildViews, which sizes the row from widthCount and loads
        // widthIconRes.
        if (attrs != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray ta = theme.obtainStyledAttributes(attrs, StyleableAttrs.EraserWidthLayout, defStyleAttr, 0);
            try {
                widthCount = ta.getInt(StyleableAttrs.EraserWidthLayout_ewl_width_count, 5);
                widthIconRes = ta.getResourceId(StyleableAttrs.EraserWidthLayout_ewl_width_icon, ResourceIds.eraser_width_dot);
                selectedRingRes = ta.getResourceId(StyleableAttrs.EraserWidthLayout_ewl_selected_ring, ResourceIds.eraser_width_dot_selected);
            } finally {
                ta.recycle();
            }
        }
        // clickListener is already assigned here, because field initializers run after super and
        // before the rest of the constructor body.
        buildViews(context);
    }

    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks arrive on the RelativeLayout containers; each dot is its container's first
            // child and carries the Integer index set in buildViews as its tag.
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                if (group.getChildCount() > 0) {
                    View childView = group.getChildAt(0);
                    if (childView instanceof ImageView) {
                        ImageView iv = (ImageView) childView;
                        selectView(iv);
                        // The index comes from the tag, so it matches the dot's position in the
                        // row; for example, the third dot has tag 2.
                        selectedIndex = (int) iv.getTag();
                        if (listener != null) {
                            listener.onWidthSelected(selectedIndex);
                        }
                    }
                }
            }
        }
    };

    public final void selectView(ImageView iv) {
        // The new view gets the selection ring. The previous view gets the plain width icon,
        // tinted with the style color. Selecting the same view again only reapplies the ring.
        iv.setImageResource(selectedRingRes);
        if (selectedView != null && selectedView != iv) {
            selectedView.setImageDrawable(DrawableUtils.tintDrawable(AppCompatResources.getDrawable(getContext(), widthIconRes), doodleStyle == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_icon_dark) : Color.WHITE));
        }
        selectedView = iv;
    }

    /**
     * The children, in order, are a leading spacer, widthCount containers, the eraser icon and a
     * trailing spacer. The two spacers both have weight 1, so they split the leftover width evenly
     * and center the row.
     */
    public final void buildViews(Context context) {
        widthViews = new ArrayList<>(widthCount);
        int containerSize = DensityUtils.dpToPx(context, 28.0F);
        int spacing = DensityUtils.dpToPx(context, 20.0F);
        int baseWidth = DensityUtils.dpToPx(context, 6.0F);
        int extra = DensityUtils.dpToPx(context, 4.0F);
        Space head = new Space(context);
        LayoutParams headLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLp.weight = 1;
        addView(head, headLp);
        for (int i = 0; i < widthCount; ++i) {
            // Dots grow by 4dp per step; with the default five, they are 6, 10, 14, 18 and 22dp,
            // all fitting inside the 28dp container.
            int width = baseWidth + extra * i;
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(AppCompatResources.getDrawable(context, widthIconRes));
            // Read back as the selected index when the container is clicked.
            imageView.setTag(i);
            widthViews.add(imageView);
            RelativeLayout layout = new RelativeLayout(context);
            layout.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, width);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(imageView, rllp);
            LayoutParams lp = new LayoutParams(containerSize, containerSize);
            // Only the gaps between containers get the 20dp margin, so the first container sits
            // directly after the leading spacer.
            if (i != 0) {
                lp.leftMargin = spacing;
            }
            addView(layout, lp);
        }
        int iconSize = DensityUtils.dpToPx(context, 34.0F);
        int margin = DensityUtils.dpToPx(context, 40.0F);
        eraserIcon = new ImageView(context);
        eraserIcon.setImageResource(ResourceIds.ic_eraser_action);
        eraserIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        eraserIcon.setContentDescription(context.getString(StringIds.eraser_action_description));
        eraserIcon.setOnClickListener(this::onEraserIconClick);
        LayoutParams iconLp = new LayoutParams(iconSize, iconSize);
        // A wider 40dp gap separates the eraser icon from the last width container.
        iconLp.leftMargin = margin;
        addView(eraserIcon, iconLp);
        Space tail = new Space(context);
        LayoutParams tailLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tailLp.weight = 1;
        addView(tail, tailLp);
    }

    /**
     * Forwards the icon click and leaves the width selection unchanged.
     */
    private void onEraserIconClick(View view) {
        if (listener != null) {
            listener.onEraserIconClick();
        }
    }

    public EraserWidthLayout setOnWidthSelectListener(EraserWidthListener listener) {
        return setListener(listener);
    }

    public EraserWidthLayout setListener(EraserWidthListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The tint list is applied over whatever drawable each dot currently holds, including the
     * ring. selectView also reads the stored doodleStyle when it restores a deselected dot.
     */
    public void setDoodleStyle(int doodleStyle) {
        this.doodleStyle = doodleStyle;
        for (ImageView widthView : widthViews) {
            widthView.setImageTintList(ColorStateList.valueOf(doodleStyle == 4 ? ContextCompat.getColor(getContext(), ResourceIdsSecondary.doodle_icon_dark) : Color.WHITE));
        }
        eraserIcon.setImageResource(doodleStyle == 4 ? ResourceIds.ic_eraser_action_dark : ResourceIds.ic_eraser_action);
    }

    /**
     * Clamps the index to 0..widthCount-1. For example, -3 becomes 0, and 7 with five widths
     * becomes 4. Unlike a click, this does not notify the listener.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(index, 0);
        selectedIndex = index >= widthCount ? widthCount - 1 : selectedIndex;
        selectView(widthViews.get(selectedIndex));
    }

    /**
     * onWidthSelected receives the zero-based position in the row, not a pixel width.
     */
    public interface EraserWidthListener {
        void onEraserIconClick();

        void onWidthSelected(int selectedIndex);
    }
}
