/*
 * All four constructors lead to the four-argument one, which swaps in the custom row layout.
 */
package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;

import app.res.ResourceIds;

/**
 * List row with the row layout of CustomGeneralPreference; choosing and storing the value come
 * from ListPreference.
 */
public class CustomGeneralListPreference extends ListPreference {

    public CustomGeneralListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set after super, so it replaces whatever layout the style attributes gave.
        setLayoutResource(ResourceIds.customGeneralPreference);
    }

    public CustomGeneralListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomGeneralListPreference(Context context, AttributeSet attrs) {
        // Uses the androidx preferenceStyle attribute when the theme defines it, otherwise the
        // platform one.
        this(context, attrs, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle,
                android.R.attr.preferenceStyle));
    }

    public CustomGeneralListPreference(Context context) {
        this(context, null);
    }
}
