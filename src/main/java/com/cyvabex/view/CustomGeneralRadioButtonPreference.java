/*
 * A settings row with a radio button whose checked state lives in this preference and is copied to
 * the button on each bind. Tapping the row does not change checked; it only calls the select
 * listener, so the owner must call setChecked on this row and its siblings to move the selection.
 * Margins, background and padding follow the same layoutStyle scheme as the general preference,
 * with a smaller start padding on the content. A detail view is shown or hidden from
 * detailVisible.
 */
package com.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;
import app.res.ViewIds;

import app.util2.DensityUtils;
import app.util2.ViewExtKt;

public class CustomGeneralRadioButtonPreference extends Preference {

    public interface OnSelectListener {
        void onSelected(CustomGeneralRadioButtonPreference pref);
    }

    /**
     * All layout values are final and read once from XML attributes.
     */
    public final int topMargin;
    public final int bottomMargin;
    public final int horizontalMargin;
    public final int verticalPadding;
    public final int layoutStyle;
    /**
     * Shown by the RadioButton only at bind; nothing here unchecks sibling rows.
     */
    public boolean checked;
    public OnSelectListener selectListener;
    public boolean detailVisible;

    public CustomGeneralRadioButtonPreference(Context context) {
        this(context, null);
    }

    public CustomGeneralRadioButtonPreference(Context context, AttributeSet attrs) {
        // Defaults to the app's radioButtonPreferenceStyle theme attribute.
        this(context, attrs, ResourceIdsPrimary.radioButtonPreferenceStyle);
    }

    public CustomGeneralRadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(ResourceIds.customGeneralRadioButtonPreference);
        setWidgetLayoutResource(ResourceIds.preferenceWidgetRadioButton);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.generalPreference);
        topMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceTopMargin, 0);
        bottomMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceBottomMargin, 0);
        horizontalMargin = (int) a.getDimension(StyleableAttrs.generalPreferenceHorizontalMargin, 0);
        verticalPadding = (int) a.getDimension(StyleableAttrs.generalPreferenceVerticalPadding,
                DensityUtils.dpToPx(context, 18));
        layoutStyle = a.getInteger(StyleableAttrs.generalPreferenceLayoutStyle, 0);
        a.recycle();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSelectListener(OnSelectListener l) {
        this.selectListener = l;
    }

    public void setChecked(boolean checked) {
        // Returns early when unchanged, so repeated calls do not trigger a rebind.
        if (checked == this.checked) {
            return;
        }

        this.checked = checked;
        notifyChanged();
    }

    /** setChecked under the name that the language screen calls. */
    public void setChecked2(boolean checked) {
        setChecked(checked);
    }

    public boolean isDetailVisible() {
        return detailVisible;
    }

    public void setDetailVisible(boolean detailVisible) {
        if (this.detailVisible != detailVisible) {
            this.detailVisible = detailVisible;
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        RadioButton button = (RadioButton) holder.itemView.findViewById(ViewIds.radioButton);
        button.setChecked(checked);

        // Set after super, so it replaces the row click handler that super installs; taps reach
        // only selectListener.
        holder.itemView.setOnClickListener(itemClickListener);

        View detailView = holder.itemView.findViewById(ViewIds.detailView);
        // The detail view is toggled on every bind from detailVisible.
        detailView.setVisibility(isDetailVisible() ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = horizontalMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;
        // Margins are rebuilt from the constructor values on each bind.
        holder.itemView.setLayoutParams(layoutParams);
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

        if (layoutStyle == 0) {
            int hm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingHorizontal);
            int vm = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemPaddingVertical);
            ViewCompat.setPaddingRelative(holder.itemView, hm, vm, hm, vm);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            int hc = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.listItemContentPadding);
            // Start padding is 6dp less than the theme's content padding, e.g. 16dp gives 10dp at
            // the start and 16dp at the end.
            ViewCompat.setPaddingRelative(contentLayout, hc - DensityUtils.dpToPx(getContext(), 6), verticalPadding, hc, verticalPadding);
        } else {
            int horizontalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingHorizontal);
            // This local shadows the field; the content padding reads this.verticalPadding.
            int verticalPadding = (int) DensityUtils.getAttrDimension(getContext(), ResourceIdsPrimary.groupItemPaddingVertical);
            // Top padding only for style 1 and bottom only for style 3, as in the other group
            // rows.
            ViewCompat.setPaddingRelative(holder.itemView, horizontalPadding, layoutStyle == 1 ? verticalPadding : 0, horizontalPadding, layoutStyle == 3 ? verticalPadding : 0);
            ViewGroup contentLayout = (ViewGroup) holder.itemView.findViewById(ViewIds.contentLayout);
            ViewCompat.setPaddingRelative(contentLayout, DensityUtils.dpToPx(getContext(), 6), this.verticalPadding, DensityUtils.dpToPx(getContext(), 12), this.verticalPadding);
        }
    }

    /**
     * One listener per instance, reused by every bind; taps do nothing while selectListener is
     * null.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectListener != null) {
                selectListener.onSelected(CustomGeneralRadioButtonPreference.this);
            }
        }
    };

}
