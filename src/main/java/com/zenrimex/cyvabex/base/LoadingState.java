package com.zenrimex.cyvabex.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The binding variable "loading" of a fragment's layout: the fragment whose loading it shows.
 */
public final class LoadingState {

    @NonNull
    public final Fragment fragment;

    private LoadingState(@NonNull Fragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    public static LoadingState of(@NonNull Fragment fragment) {
        return new LoadingState(fragment);
    }
}
