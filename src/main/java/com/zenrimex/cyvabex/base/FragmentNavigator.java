package com.zenrimex.cyvabex.base;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * Because it extends ISupportFragment itself, a navigator can be passed anywhere an ISupportFragment target is expected.
 */
public interface FragmentNavigator extends ISupportFragment {

    void start(ISupportFragment targetFragment);
    void start(ISupportFragment toFragment, int launchMode);
    void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment);
    void pop();
    void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment);
    void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim);
    <T extends ISupportFragment> T findFragment(Class<T> targetFragmentClass);

    ISupportFragment getPreFragment();

    /** The navigator of a screen, in the form that the benefits screen calls. */
    static FragmentNavigator of(FragmentNavigator fragment) {
        return fragment;
    }

    /** start under the name that the benefits screen calls. */
    default void push(ISupportFragment targetFragment) {
        start(targetFragment);
    }
}
