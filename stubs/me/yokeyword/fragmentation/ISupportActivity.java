/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only: a support activity is a FragmentActivity
 * that implements this interface and hands its work to a SupportActivityDelegate.
 */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    FragmentAnimator getFragmentAnimator();

    FragmentAnimator onCreateFragmentAnimator();

    /** Back press that no support fragment consumed. */
    void onBackPressedSupport();
}
