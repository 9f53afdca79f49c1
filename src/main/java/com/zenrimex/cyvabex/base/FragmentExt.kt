package com.zenrimex.cyvabex.base

import androidx.fragment.app.Fragment
import me.yokeyword.fragmentation.ISupportFragment
import res.AnimRes

// Searches the fragments added before this one for the nearest instance of the given class.
fun FragmentNavigator.findPreviousFragment(fragmentClass: Class<*>): ISupportFragment? {
    // Null when there is no fragment manager; throws if the implementer is not a Fragment.
    return (this as Fragment).fragmentManager?.let { fm ->
        val fragments = fm.fragments
        var fragment: Fragment? = null
        // indexOf gives -1 if this fragment is absent, making the loop empty and the result null.
        val index: Int = fragments.indexOf(this)
        for (position in (index - 1) downTo 0) {
            val previousFragment = fragments[position]
            // Exact class match only, so subclasses are skipped.
            if (previousFragment.javaClass == fragmentClass) {
                fragment = previousFragment
                break
            }
        }
        fragment as ISupportFragment?
    }
}

// Returns the first support fragment of the manager, falling back to this fragment when there is no manager.
fun FragmentNavigator.findChildSupportFragment() =
        (this as Fragment).fragmentManager?.fragments?.first { it is ISupportFragment } as? ISupportFragment
                ?: this

fun FragmentNavigator.transactionWithAnimations() =
        extraTransaction().setCustomAnimations(AnimRes.enter, AnimRes.exit, AnimRes.popEnter, AnimRes.popExit)
