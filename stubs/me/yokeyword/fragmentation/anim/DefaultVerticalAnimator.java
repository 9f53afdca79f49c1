/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation): the default transition of a
 * support activity. It uses the platform's own fade animations, as this stand-in ships no resources.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
