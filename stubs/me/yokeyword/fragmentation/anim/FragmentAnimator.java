/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the package registry
 * does not serve. Written from this app's callers only: the four animation resources that a
 * fragment transaction applies (0 = no animation).
 */
package me.yokeyword.fragmentation.anim;

import androidx.annotation.AnimRes;

public class FragmentAnimator {
    @AnimRes
    protected int enter;
    @AnimRes
    protected int exit;
    @AnimRes
    protected int popEnter;
    @AnimRes
    protected int popExit;

    public FragmentAnimator() {
    }

    public FragmentAnimator(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }

    public int getPopEnter() {
        return popEnter;
    }

    public int getPopExit() {
        return popExit;
    }
}
