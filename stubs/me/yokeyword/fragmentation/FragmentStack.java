/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve: the transactions behind the delegates, over androidx FragmentManager.
 * Each start adds the new fragment to the container of the fragment it starts from, hides that
 * one, and puts a back stack entry named after the new fragment's class, so pop and popTo are
 * FragmentManager pops. A root loaded with a back stack entry counts as one entry: pop leaves it.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class FragmentStack {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FragmentStack() {
    }

    /** The support fragments that the manager holds and is not removing, in the order added. */
    static List<Fragment> supportFragments(@Nullable FragmentManager fm) {
        List<Fragment> result = new ArrayList<>();
        if (fm == null) return result;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ISupportFragment && f.isAdded() && !f.isRemoving()) result.add(f);
        }
        return result;
    }

    @Nullable
    static Fragment last(@Nullable FragmentManager fm, Class<?> fragmentClass) {
        List<Fragment> fragments = supportFragments(fm);
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getClass() == fragmentClass) return fragments.get(i);
        }
        return null;
    }

    @Nullable
    static Fragment topVisible(@Nullable FragmentManager fm) {
        List<Fragment> fragments = supportFragments(fm);
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) return fragments.get(i);
        }
        return null;
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to, boolean addToBack,
                         @Nullable FragmentAnimator animator) {
        Fragment fragment = (Fragment) to;
        String name = fragment.getClass().getName();
        bindContainer(fragment, containerId);
        FragmentTransaction tx = fm.beginTransaction();
        if (animator != null) {
            tx.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        tx.add(containerId, fragment, name);
        if (addToBack) tx.addToBackStack(name);
        commit(fm, tx);
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction tx = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            bindContainer(fragment, containerId);
            tx.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) tx.hide(fragment);
        }
        commit(fm, tx);
    }

    /** Shows one fragment and hides the given one, or every other support fragment when it is null. */
    static void showHide(FragmentManager fm, ISupportFragment show, @Nullable ISupportFragment hide) {
        if (show == hide) return;
        FragmentTransaction tx = fm.beginTransaction().show((Fragment) show);
        if (hide != null) {
            tx.hide((Fragment) hide);
        } else {
            for (Fragment f : supportFragments(fm)) {
                if (f != show && !f.isHidden()) tx.hide(f);
            }
        }
        commit(fm, tx);
    }

    /**
     * Starts {@code to} above {@code from} in from's manager and container.
     *
     * @param requestCode null for a start without result
     */
    static void start(Fragment from, ISupportFragment to, int launchMode, @Nullable Integer requestCode,
                      @Nullable FragmentAnimator animator) {
        FragmentManager fm = from.getParentFragmentManager();
        Fragment toFragment = (Fragment) to;
        if (launchMode == ISupportFragment.SINGLETOP) {
            Fragment top = topVisible(fm);
            if (top != null && top.getClass() == toFragment.getClass()) {
                deliverNewBundle((ISupportFragment) top, to);
                return;
            }
        } else if (launchMode == ISupportFragment.SINGLETASK) {
            Fragment existing = last(fm, toFragment.getClass());
            if (existing != null) {
                popTo(fm, existing.getClass(), false, () -> deliverNewBundle((ISupportFragment) existing, to));
                return;
            }
        }
        push(fm, from.getId(), from, to, requestCode,
                animator != null ? animator : to.getSupportDelegate().animatorFor(from.getActivity()));
    }

    @SuppressWarnings("deprecation")
    static void push(FragmentManager fm, int containerId, @Nullable Fragment hide, ISupportFragment to,
                     @Nullable Integer requestCode, @Nullable FragmentAnimator animator) {
        Fragment toFragment = (Fragment) to;
        if (requestCode != null && hide != null) {
            // The started fragment hands its result to this target when it is popped.
            toFragment.setTargetFragment(hide, requestCode);
        }
        String name = toFragment.getClass().getName();
        bindContainer(toFragment, containerId);
        FragmentTransaction tx = fm.beginTransaction();
        if (animator != null) {
            tx.setCustomAnimations(animator.getEnter(), animator.getExit(), animator.getPopEnter(), animator.getPopExit());
        }
        tx.add(containerId, toFragment, name);
        if (hide != null) tx.hide(hide);
        tx.addToBackStack(name);
        commit(fm, tx);
    }

    /** Pops the top entry unless it is the last one. */
    static void pop(@Nullable FragmentManager fm) {
        if (fm == null || fm.getBackStackEntryCount() <= 1) return;
        fm.popBackStack();
    }

    /**
     * Pops the entries above the last fragment of the class, and that one too when
     * includeTarget. Nothing happens when no such entry is on the back stack.
     */
    static void popTo(@Nullable FragmentManager fm, Class<?> targetClass, boolean includeTarget,
                      @Nullable Runnable afterPop) {
        if (fm == null) return;
        String name = targetClass.getName();
        boolean found = false;
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (name.equals(fm.getBackStackEntryAt(i).getName())) found = true;
        }
        if (!found) return;
        fm.popBackStack(name, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        // The manager runs its pending pops from a message posted before this one.
        if (afterPop != null) MAIN.post(afterPop);
    }

    /** The fragment below the given one in its manager. */
    @Nullable
    static Fragment below(Fragment fragment) {
        List<Fragment> fragments = supportFragments(fragment.getParentFragmentManager());
        int index = fragments.indexOf(fragment);
        return index > 0 ? fragments.get(index - 1) : null;
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static void deliverNewBundle(ISupportFragment target, ISupportFragment to) {
        Bundle bundle = to.getSupportDelegate().takeNewBundle();
        target.onNewBundle(bundle != null ? bundle : ((Fragment) to).getArguments());
    }

    /** As the library does, each fragment that it loads or starts holds arguments, with its container id. */
    private static void bindContainer(Fragment fragment, int containerId) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putInt("fragmentation_arg_container", containerId);
    }

    private static void commit(FragmentManager fm, FragmentTransaction tx) {
        tx.commitAllowingStateLoss();
    }
}
