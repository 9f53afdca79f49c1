/*
 * A settings row that shows an optional trailing icon, custom title and summary colors, and a
 * background and padding that depend on its place in a group. Margins, padding and style are read
 * from the generalPreference attributes in the constructor. Each setter stores a value and calls
 * notifyChanged so the list rebinds, and onBindViewHolder pushes all stored state into the row's
 * views on every bind. layoutStyle 0 is a standalone row, 1 the top, 2 the middle and 3 the bottom
 * of a group; any other value gets the standalone background but group-item padding.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.TypedArrayUtils;
import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import res.DrawableIds;
import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

public class CustomGeneralPreference extends Preference {

    /**
     * Set only through setIconWithClickListener; when non-null the icon is made clickable and
     * focusable at bind.
     */
    public View.OnClickListener clickListener;
    public int iconResId;
    // -1 keeps the summary's own text direction
    public int textDirection = -1;
    /**
     * A value of 0 leaves the layout's own color in place, for both summaryColor and titleColor.
     */
    public int summaryColor;
    public int titleColor;
    /**
     * Wins over iconResId at bind; setIconResource and setIconDrawable each clear the other.
     */
    public Drawable iconDrawable;
    public int layoutStyle;
    /**
     * Margins are final, so they come only from XML attributes and are truncated to whole pixels.
     */
    public final int topMargin;
    public final int bottomMargin;
    public final int horizontalMargin;
    /**
     * Top and bottom padding of the content layout, 18dp when the attribute is absent.
     */
    public int verticalPadding;

    public CustomGeneralPreference(Context context) {
        this(context, null);
    }

    public CustomGeneralPreference(Context context, AttributeSet attrs) {
        // Uses the androidx preferenceStyle theme attribute, falling back to the platform one.
        this(context, attrs, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public CustomGeneralPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomGeneralPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(ResourceIds.customGeneralPreference);
        // The widget layout supplies the ImageView that onBindViewHolder finds by
        // ViewIds.widgetIcon.
        setWidgetLayoutResource(ResourceIds.preferenceWidgetIcon);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.generalPreference);
        topMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceTopMargin, 0);
        bottomMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceBottomMargin, 0);
        horizontalMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceHorizontalMargin, 0);
        verticalPadding = (int) a.getDimension(StyleableAttrs.generalPreferenceVerticalPadding,
                DensityUtils.dpToPx(context, 18));
        layoutStyle = a.getInteger(StyleableAttrs.generalPreferenceLayoutStyle, 0);
        titleColor = a.getColor(StyleableAttrs.generalPreferenceTitleColor, 0);
        a.recycle();
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        notifyChanged();
    }

    public void setIconResource(int iconResId) {
        this.iconResId = iconResId;
        this.iconDrawable = null;
        notifyChanged();
    }

    /**
     * Leaves iconDrawable untouched, so a drawable set earlier still takes precedence at bind.
     */
    public void setIconWithClickListener(int iconResId, View.OnClickListener l) {
        this.iconResId = iconResId;
        clickListener = l;
        notifyChanged();
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        this.iconResId = 0;
        notifyChanged();
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
        notifyChanged();
    }

    /**
     * Passing false clears both the icon resource and the listener.
     */
    public void setIconVisible(boolean visible) {
        setIconWithClickListener(visible ? DrawableIds.preferenceIcon : 0, null);
    }

    public void setSummaryColor(int color) {
        this.summaryColor = color;
        notifyChanged();
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
        notifyChanged();
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View widgetFrame = holder.itemView.findViewById(android.R.id.widget_frame);
        // Forced visible on every bind so the icon widget keeps its area in the row.
        widgetFrame.setVisibility(View.VISIBLE);

        View iconFrame = holder.findViewById(androidx.preference.R.id.icon_frame);
        if (iconFrame != null) {
            // The platform icon frame is hidden; icons show only in the widget frame.
            iconFrame.setVisibility(View.GONE);
        }

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (titleColor != 0) {
            title.setTextColor(titleColor);
        }

        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryColor != 0) {
            summary.setTextColor(summaryColor);
        }
        if (textDirection != -1) {
            summary.setTextDirection(textDirection);
        }

        ImageView icon = (ImageView) holder.findViewById(ViewIds.widgetIcon);
        // Both branches set clickability, because a recycled row may carry state from a previous
        // bind.
        if (clickListener != null) {
            icon.setClickable(true);
            icon.setFocusable(true);
            icon.setOnClickListener(clickListener);
        } else {
            icon.setClickable(false);
            icon.setFocusable(false);
        }
        if (iconDrawable != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(iconDrawable);
        } else if (iconResId != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        // Enabled on every bind, whatever state the row had before.
        holder.itemView.setEnabled(true);
        // Built fresh on each bind from the constructor values; the row fills the parent's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        holder.itemView.setLayoutParams(layoutParams);
        // Maps 1, 2 and 3 to top, middle and bottom group backgrounds; 0 and unknown values use
        // the standalone background.
        switch (layoutStyle) {
            default:
                ViewExtKt.setDefaultListItemBackground(holder.itemView);
                break;
            case 1:
                ViewExtKt.setListItemTopBackground(holder.itemView);
                break;
            case 2:
                ViewExtKt.setListItemMiddleBackground(holder.itemView);
                break;
            case 3:
                ViewExtKt.setListItemBottomBackground(holder.itemView);
                break;
        }

        // Standalone rows take outer and content padding from theme attributes; only the content's
        // vertical padding comes from verticalPadding.
        if (layoutStyle == 0) {
            int hm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingHorizontal);
            int vm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingVertical);
            ViewCompat.setPaddingRelative(holder.itemView, hm, vm, hm, vm);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            int hc = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemContentPadding);
            ViewCompat.setPaddingRelative(contentLayout, hc, verticalPadding, hc, verticalPadding);
        } else {
            int horizontalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingHorizontal);
            // This local shadows the field, so the content padding below reads
            // this.verticalPadding.
            int verticalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingVertical);
            // Top padding only for style 1 and bottom only for style 3, so a grouped block gets
            // outer vertical padding just at its ends; middle rows get none.
            ViewCompat.setPaddingRelative(holder.itemView, horizontalPadding, layoutStyle == 1 ? verticalPadding : 0, horizontalPadding, layoutStyle == 3 ? verticalPadding : 0);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            int hc = DensityUtils.dpToPx(getContext(), 12);
            ViewCompat.setPaddingRelative(contentLayout, hc, this.verticalPadding, hc, this.verticalPadding);
        }
    }
}
