/*
 * A preference group header that only swaps in the app's own category layout and otherwise behaves
 * as the base PreferenceCategory.
 */
package com.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import app.res.ResourceIds;

public class CustomGeneralPreferenceCategory extends PreferenceCategory {

    public CustomGeneralPreferenceCategory(Context context) {
        this(context, null);
    }

    public CustomGeneralPreferenceCategory(Context context, AttributeSet attrs) {
        // Passing 0 instead of a theme style attribute means no default category style from the
        // theme applies.
        this(context, attrs, 0);
    }

    public CustomGeneralPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomGeneralPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(ResourceIds.customGeneralPreferenceCategory);
    }

}
