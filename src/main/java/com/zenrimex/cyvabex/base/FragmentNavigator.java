package com.zenrimex.cyvabex.base;

import qn.d_2;

/**
 * Because it extends d_2 itself, a navigator can be passed anywhere a d_2 target is expected.
 */
public interface FragmentNavigator extends d_2 {

    void start(d_2 targetFragment);
    void start(d_2 toFragment, int launchMode);
    void startWithPopTo(d_2 toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment);
    void pop();
    void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment);
    void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim);
    d_2 findFragment(Class<?> targetFragmentClass);

    d_2 getPreFragment();
}
