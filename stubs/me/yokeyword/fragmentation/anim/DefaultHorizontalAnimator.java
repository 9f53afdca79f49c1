/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation): a sideways transition.
 * It uses the platform's own slide animations, as this stand-in ships no resources.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
