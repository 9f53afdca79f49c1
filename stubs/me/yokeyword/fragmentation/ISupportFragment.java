/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only, over androidx FragmentManager: a support
 * fragment is a Fragment that implements this interface and hands its work to a
 * SupportFragmentDelegate.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    /** Launch modes of start(fragment, mode). */
    int STANDARD = 0;
    /** The top fragment of the same class is reused: it gets the arguments through onNewBundle. */
    int SINGLETOP = 1;
    /** A fragment of the same class in the stack is reused: the ones above it are popped. */
    int SINGLETASK = 2;

    SupportFragmentDelegate getSupportDelegate();

    ExtraTransaction extraTransaction();

    void onEnterAnimationEnd(@Nullable Bundle savedInstanceState);

    /** Called the first time the fragment becomes visible to the user. */
    void onLazyInitView(@Nullable Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    FragmentAnimator onCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();

    /** Receives what the fragment started with startForResult set before it was popped. */
    void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data);

    /** Receives the arguments of a start that reused this fragment (SINGLETOP, SINGLETASK). */
    void onNewBundle(@Nullable Bundle args);

    void putNewBundle(@Nullable Bundle newBundle);

    /** @return true when the fragment consumed the back press */
    boolean onBackPressedSupport();
}
