/*
 * Preference category with its own layout. The divider shows only when the styled attribute
 * showIcon is true (it defaults to false), and the title view is hidden when the title is empty.
 * The flag is read once in the constructor and applied on every bind.
 */
package com.zenrimex.cyvabex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import app.res.ViewIds;
import app.res.ResourceIds2;
import app.res.StyleableAttrs;

public class CommonPreferenceCategory extends PreferenceCategory {

    public boolean showIcon;

    public CommonPreferenceCategory(Context context) {
        this(context, null);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public CommonPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout must contain the divider id and an android.R.id.title TextView, because
        // onBindViewHolder looks up both and uses them directly.
        setLayoutResource(ResourceIds2.commonPreferenceCategory);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.commonPreferenceCategory);
        // The TypedArray is recycled right after this single read, so showIcon must be captured
        // before recycle.
        showIcon = a.getBoolean(StyleableAttrs.showIconAttr, false);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.findViewById(ViewIds.divider).setVisibility(showIcon ? View.VISIBLE : View.GONE);
        TextView titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
        // A null or empty title sets the view to GONE, so an untitled category leaves no blank
        // header row.
        titleView.setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);
    }
}
