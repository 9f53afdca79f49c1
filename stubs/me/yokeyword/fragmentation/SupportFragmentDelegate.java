/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only, over androidx FragmentManager: what a
 * support fragment hands on from its lifecycle and navigation calls. It tells the fragment when
 * it becomes visible to the user (onLazyInitView the first time, then onSupportVisible and
 * onSupportInvisible), and delivers the result of a startForResult when the started fragment is
 * popped. The on* hooks that the fragment's defaults call have nothing to do here.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private static final String STATE_RESULT_CODE = "support_state_result_code";
    private static final String STATE_RESULT_DATA = "support_state_result_data";

    private final ISupportFragment supportFragment;
    private final Fragment fragment;
    private FragmentAnimator fragmentAnimator;
    private FragmentActivity hostHint;
    private Bundle newBundle;
    private Bundle savedInstanceState;
    private boolean started;
    private boolean supportVisible;
    private boolean lazyInitDone;
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    public SupportFragmentDelegate(ISupportFragment supportFragment) {
        if (!(supportFragment instanceof Fragment)) {
            throw new IllegalArgumentException("A support fragment must be a Fragment");
        }
        this.supportFragment = supportFragment;
        this.fragment = (Fragment) supportFragment;
    }

    /* Lifecycle, in the order the fragment calls it */

    public void onAttach() {
        started = false;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            resultCode = savedInstanceState.getInt(STATE_RESULT_CODE, Activity.RESULT_CANCELED);
            resultData = savedInstanceState.getBundle(STATE_RESULT_DATA);
        }
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        FragmentStack.post(() -> {
            if (fragment.isAdded()) supportFragment.onEnterAnimationEnd(savedInstanceState);
        });
    }

    /** The fragment starts: it is visible unless it, or a support parent, is hidden. */
    public void onResume() {
        started = true;
        dispatchVisible(isShown() && parentVisible());
    }

    public void onPause() {
        started = false;
        dispatchVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (started) dispatchVisible(!hidden && fragment.getUserVisibleHint() && parentVisible());
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (started) dispatchVisible(isVisibleToUser && !fragment.isHidden() && parentVisible());
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESULT_CODE, resultCode);
        if (resultData != null) outState.putBundle(STATE_RESULT_DATA, resultData);
    }

    public void onDestroyView() {
        dispatchVisible(false);
        lazyInitDone = false;
    }

    /** A started-for-result fragment that is popped hands its result to the one that started it. */
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        FragmentActivity activity = fragment.getActivity();
        if (!fragment.isRemoving() || (activity != null && activity.isChangingConfigurations())) return;
        Fragment target = fragment.getTargetFragment();
        if (target instanceof ISupportFragment && target.isAdded() && !target.isRemoving()) {
            ((ISupportFragment) target).onFragmentResult(fragment.getTargetRequestCode(), resultCode, resultData);
        }
    }

    /** Null lets the FragmentManager load the animation that the transaction set. */
    @Nullable
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /* Visibility */

    public boolean isSupportVisible() {
        return supportVisible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    private boolean isShown() {
        return !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    private boolean parentVisible() {
        Fragment parent = fragment.getParentFragment();
        if (parent == null) return true;
        if (parent instanceof ISupportFragment) return ((ISupportFragment) parent).isSupportVisible();
        return !parent.isHidden();
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) return;
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                supportFragment.onLazyInitView(savedInstanceState);
            }
            supportFragment.onSupportVisible();
        } else {
            supportFragment.onSupportInvisible();
        }
        if (!fragment.isAdded()) return;
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ISupportFragment) {
                SupportFragmentDelegate delegate = ((ISupportFragment) child).getSupportDelegate();
                if (delegate.started) delegate.dispatchVisible(visible && delegate.isShown());
            }
        }
    }

    /* Results and new arguments */

    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {
    }

    /** Kept until this fragment is popped, then given to the fragment that started it for result. */
    public void setFragmentResult(int resultCode, @Nullable Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void onNewBundle(@Nullable Bundle args) {
    }

    /** The arguments that a reused instance of this fragment's class gets in onNewBundle. */
    public void putNewBundle(@Nullable Bundle newBundle) {
        this.newBundle = newBundle;
    }

    @Nullable
    Bundle takeNewBundle() {
        Bundle bundle = newBundle;
        newBundle = null;
        return bundle;
    }

    /* Animations */

    /**
     * The fragment's own animator, else its activity's. It is kept once the activity is known.
     */
    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator != null) return fragmentAnimator;
        FragmentAnimator animator = supportFragment.onCreateFragmentAnimator();
        if (host() != null) fragmentAnimator = animator;
        return animator;
    }

    /** The animator of a fragment about to be started from the given activity. */
    FragmentAnimator animatorFor(@Nullable FragmentActivity host) {
        hostHint = host;
        try {
            return supportFragment.getFragmentAnimator();
        } finally {
            hostHint = null;
        }
    }

    @Nullable
    private Activity host() {
        return fragment.getActivity() != null ? fragment.getActivity() : hostHint;
    }

    public void setFragmentAnimator(@Nullable FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    /** The support activity's animator; no animation in another activity. */
    public FragmentAnimator onCreateFragmentAnimator() {
        Activity activity = host();
        return activity instanceof ISupportActivity ? ((ISupportActivity) activity).getFragmentAnimator() : new FragmentAnimator();
    }

    /* Navigation in the manager that holds this fragment */

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(this);
    }

    public void start(ISupportFragment toFragment) {
        start(toFragment, ISupportFragment.STANDARD);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        start(toFragment, launchMode, null, null);
    }

    void start(ISupportFragment toFragment, int launchMode, @Nullable Integer requestCode,
               @Nullable FragmentAnimator animator) {
        FragmentStack.start(fragment, toFragment, launchMode, requestCode, animator);
        onTransaction();
    }

    /** The started fragment's result comes back through onFragmentResult(requestCode, ...). */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        start(toFragment, ISupportFragment.STANDARD, requestCode, null);
    }

    /** Starts the fragment in place of this one. */
    public void startWithPop(ISupportFragment toFragment) {
        Fragment below = FragmentStack.below(fragment);
        int containerId = fragment.getId();
        fragment.getParentFragmentManager().popBackStack();
        FragmentStack.push(fragment.getParentFragmentManager(), containerId, below, toFragment, null,
                toFragment.getSupportDelegate().animatorFor(fragment.getActivity()));
        onTransaction();
    }

    /** Pops to the last fragment of the class (and it too when includeTarget), then starts the fragment. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        Fragment target = FragmentStack.last(fragment.getParentFragmentManager(), targetFragmentClass);
        if (target == null) return;
        Fragment newTop = includeTargetFragment ? FragmentStack.below(target) : target;
        int containerId = fragment.getId();
        FragmentStack.popTo(fragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment, null);
        FragmentStack.push(fragment.getParentFragmentManager(), containerId, newTop, toFragment, null,
                toFragment.getSupportDelegate().animatorFor(fragment.getActivity()));
        onTransaction();
    }

    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        Fragment to = (Fragment) toFragment;
        String name = to.getClass().getName();
        androidx.fragment.app.FragmentTransaction tx = fragment.getParentFragmentManager().beginTransaction()
                .replace(fragment.getId(), to, name);
        if (addToBackStack) tx.addToBackStack(name);
        tx.commitAllowingStateLoss();
        onTransaction();
    }

    public void pop() {
        FragmentStack.pop(fragment.getFragmentManager());
        onTransaction();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, @Nullable Runnable afterPopTransactionRunnable) {
        FragmentStack.popTo(fragment.getFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
        onTransaction();
    }

    /** The pop runs with the animations that its fragments were started with, whatever popAnim says. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, @Nullable Runnable afterPopTransactionRunnable, int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /* Navigation among this fragment's children */

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, true, false);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        FragmentStack.loadRoot(fragment.getChildFragmentManager(), containerId, toFragment, addToBackStack,
                allowAnimation ? toFragment.getSupportDelegate().animatorFor(fragment.getActivity()) : null);
        onTransaction();
    }

    /** Adds the fragments to the container and shows the one at showPosition; none is on the back stack. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentStack.loadMultipleRoot(fragment.getChildFragmentManager(), containerId, showPosition, toFragments);
        onTransaction();
    }

    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    public void showHideFragment(ISupportFragment showFragment, @Nullable ISupportFragment hideFragment) {
        FragmentStack.showHide(fragment.getChildFragmentManager(), showFragment, hideFragment);
        onTransaction();
    }

    public void popChild() {
        FragmentStack.pop(fragment.getChildFragmentManager());
        onTransaction();
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popToChild(targetFragmentClass, includeTargetFragment, null);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, @Nullable Runnable afterPopTransactionRunnable) {
        FragmentStack.popTo(fragment.getChildFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
        onTransaction();
    }

    /** As popTo: popAnim does not change the animations of the pop. */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, @Nullable Runnable afterPopTransactionRunnable, int popAnim) {
        popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /* Keyboard and main thread */

    public void hideSoftInput() {
        View view = fragment.getView();
        SupportHelper.hideSoftInput(view != null ? view : (fragment.getActivity() != null
                ? fragment.getActivity().getWindow().getDecorView() : null));
    }

    public void showSoftInput(View view) {
        SupportHelper.showSoftInput(view);
    }

    public void post(Runnable runnable) {
        FragmentStack.post(runnable);
    }

    private void onTransaction() {
        Activity activity = fragment.getActivity();
        if (activity instanceof ISupportActivity) {
            ((ISupportActivity) activity).getSupportDelegate().onTransactionCommitted();
        }
    }
}
