/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only: look-ups in a FragmentManager's support
 * fragments, and the soft keyboard.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public final class SupportHelper {
    private SupportHelper() {
    }

    public static void showSoftInput(@Nullable View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(@Nullable View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The last added fragment of exactly this class, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(@Nullable FragmentManager fm, Class<T> fragmentClass) {
        return (T) FragmentStack.last(fm, fragmentClass);
    }

    /** The last added support fragment, or null when the manager holds none. */
    @Nullable
    public static ISupportFragment getTopFragment(@Nullable FragmentManager fm) {
        List<Fragment> fragments = FragmentStack.supportFragments(fm);
        return fragments.isEmpty() ? null : (ISupportFragment) fragments.get(fragments.size() - 1);
    }

    /** The support fragment added just before this one in its manager, or null. */
    @Nullable
    public static ISupportFragment getPreFragment(Fragment fragment) {
        if (fragment.getFragmentManager() == null) return null;
        return (ISupportFragment) FragmentStack.below(fragment);
    }
}
