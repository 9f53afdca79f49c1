package com.zenrimex.cyvabex.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The binding variable "config" of a fragment's layout: the fragment that the layout belongs to.
 */
public final class FragmentConfig {

    @NonNull
    public final Fragment fragment;

    private FragmentConfig(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    public static FragmentConfig from(@NonNull Fragment fragment) {
        return new FragmentConfig(fragment);
    }
}
