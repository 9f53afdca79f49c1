/*
 * A switch settings row built on SwitchPreferenceCompat: the base class keeps the checked state
 * and handles toggling, and this class only restyles the row. It swaps in the general preference
 * row layout, optionally replaces the switch thumb with a drawable named by a theme attribute, and
 * applies margins, a grouped background and padding chosen by layoutStyle. All layout values are
 * read once from XML attributes in the constructor and reapplied on every bind.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

public class CustomGeneralSwitchPreference extends SwitchPreferenceCompat {

    public final int topMargin;
    public final int bottomMargin;
    public final int horizontalMargin;
    public final int verticalPadding;
    public final int layoutStyle;

    public CustomGeneralSwitchPreference(Context context) {
        this(context, null);
    }

    public CustomGeneralSwitchPreference(Context context, AttributeSet attrs) {
        // Defaults to the androidx switch preference style, so the base class's own attributes
        // resolve from the theme.
        this(context, attrs, androidx.preference.R.attr.switchPreferenceCompatStyle);
    }

    public CustomGeneralSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomGeneralSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Only the row layout is replaced; the widget layout stays the base class's and must
        // contain a SwitchCompat with id switchWidget.
        setLayoutResource(ResourceIds.customGeneralPreference);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.generalPreference);
        topMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceTopMargin, 0);
        bottomMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceBottomMargin, 0);
        horizontalMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceHorizontalMargin, 0);
        // Defaults to 18dp when the attribute is absent; like the margins, it is truncated to
        // whole pixels.
        verticalPadding = (int) a.getDimension(StyleableAttrs.generalPreferenceVerticalPadding,
                DensityUtils.dpToPx(context, 18));
        layoutStyle = a.getInteger(StyleableAttrs.generalPreferenceLayoutStyle, 0);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // 0 when the theme does not set the attribute, in which case the default thumb is kept.
        int switchBackground = DensityUtils.getAttrResourceId(getContext(), ResourceIdsPrimary.switchThumbDrawable);
        if (switchBackground != 0) {
            SwitchCompat switchWidget = (SwitchCompat) holder.itemView.findViewById(ViewIds.switchWidget);
            // The drawable is loaded again on every bind.
            switchWidget.setThumbDrawable(AppCompatResources.getDrawable(getContext(), switchBackground));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        // Margins are rebuilt from the constructor values on each bind; the row fills the parent's
        // width.
        holder.itemView.setLayoutParams(layoutParams);
        // 1, 2 and 3 pick the top, middle and bottom group backgrounds; 0 and unknown values use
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

        // Standalone rows take outer and content padding from theme attributes, with
        // verticalPadding above and below the content.
        if (layoutStyle == 0) {
            int hm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingHorizontal);
            int vm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingVertical);
            ViewCompat.setPaddingRelative(holder.itemView, hm, vm, hm, vm);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            int hc = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemContentPadding);
            ViewCompat.setPaddingRelative(contentLayout, hc, verticalPadding, hc, verticalPadding);
        } else {
            int horizontalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingHorizontal);
            // This local shadows the field; the content padding below reads this.verticalPadding.
            int verticalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingVertical);
            // Only style 1 gets top padding and only style 3 bottom padding, so a group has outer
            // vertical padding just at its ends.
            ViewCompat.setPaddingRelative(holder.itemView, horizontalPadding, layoutStyle == 1 ? verticalPadding : 0, horizontalPadding, layoutStyle == 3 ? verticalPadding : 0);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            // Group rows use a fixed 12dp on both sides of the content.
            int h = DensityUtils.dpToPx(getContext(), 12);
            ViewCompat.setPaddingRelative(contentLayout, h, this.verticalPadding, h, this.verticalPadding);
        }
    }
}
