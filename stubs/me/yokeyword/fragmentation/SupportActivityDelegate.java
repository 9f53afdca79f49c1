/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only, over androidx FragmentManager: what a
 * support activity hands on. A back press goes to the visible support fragment on top, and to the
 * deepest visible child first; when none consumes it, the activity's onBackPressedSupport pops the
 * top entry, or finishes the activity at the last one. Touches are swallowed while a fragment
 * transaction that the delegates committed has not run yet.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity supportActivity;
    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentAnimator fragmentAnimator;
    private int pendingTransactions;

    public SupportActivityDelegate(ISupportActivity supportActivity) {
        if (!(supportActivity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("A support activity must be a FragmentActivity");
        }
        this.supportActivity = supportActivity;
        this.activity = (FragmentActivity) supportActivity;
    }

    private FragmentManager fragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /* Lifecycle */

    public void onCreateSupport(@Nullable Bundle savedInstanceState) {
        getFragmentAnimator();
    }

    public void onPostCreateSupport(@Nullable Bundle savedInstanceState) {
    }

    public void onDestroySupport() {
        handler.removeCallbacksAndMessages(null);
        pendingTransactions = 0;
    }

    /* Animations */

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = supportActivity.onCreateFragmentAnimator();
        return fragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultVerticalAnimator();
    }

    /* Touch and back */

    /** @return true to swallow the touch, while a committed fragment transaction is pending */
    public boolean dispatchTouch(MotionEvent ev) {
        return pendingTransactions > 0;
    }

    void onTransactionCommitted() {
        pendingTransactions++;
        // The manager runs the transaction from a message posted before this one.
        handler.post(() -> pendingTransactions = Math.max(0, pendingTransactions - 1));
    }

    public void onBackPressed() {
        Fragment top = FragmentStack.topVisible(fragmentManager());
        if (top != null && dispatchBack(top)) return;
        supportActivity.onBackPressedSupport();
    }

    private static boolean dispatchBack(Fragment fragment) {
        Fragment child = fragment.isAdded() ? FragmentStack.topVisible(fragment.getChildFragmentManager()) : null;
        if (child != null && dispatchBack(child)) return true;
        return ((ISupportFragment) fragment).onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        if (fragmentManager().getBackStackEntryCount() > 1) {
            FragmentStack.pop(fragmentManager());
            onTransactionCommitted();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }

    /* Navigation */

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentStack.loadRoot(fragmentManager(), containerId, toFragment, true, null);
        onTransactionCommitted();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popToAndStart(targetFragmentClass, includeTargetFragment, null, 0);
    }

    /**
     * Pops to the last fragment of the class, then runs afterPopTransaction, which may start the
     * next one. The pop keeps the animations that its fragments were started with, whatever
     * popAnim says.
     */
    public void popToAndStart(Class<?> targetFragmentClass, boolean includeTargetFragment,
                              @Nullable Runnable afterPopTransaction, int popAnim) {
        FragmentStack.popTo(fragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransaction);
        onTransactionCommitted();
    }
}
