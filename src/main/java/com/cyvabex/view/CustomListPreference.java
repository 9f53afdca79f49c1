/*
 * A list preference that only swaps in the app's custom row layout, and each constructor funnels
 * into the four-argument one that sets it. The two-argument form resolves the androidx
 * preferenceStyle attribute and falls back to the platform one when the theme lacks it.
 */
package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.ListPreference;

import app.res.ResourceIds;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(ResourceIds.customPreference);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        this(context, attrs,
                TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle,
                        android.R.attr.preferenceStyle));
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomListPreference(Context context) {
        this(context, null);
    }
}
