/*
 * Hosts the navigation graph for the second-phone screens, delegating back presses to the
 * currently shown child and following deep-link intents passed in bundles. A deep link can arrive
 * with the first arguments or later through a new bundle, and both paths read it the same way.
 */
package app.secondphone

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BackPressedHandler
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import app.util2.NavigationUtils
import app.res.GraphRes

open class SecondPhoneNavHostSupportFragment : BaseNavHostFragment() {

    override fun getClassName(): String = "SecondPhoneNavHostSupportFragment"

    override fun getTrackFrom(): String = "secondPhoneMain"

    override fun getNavGraphResId(): Int = GraphRes.nav_second_phone

    override fun onBackPressedSupport(): Boolean {
        val current = findPrimaryNavFragment()
        // If the child is not a BackPressedHandler, or it declines the press, the host pops itself
        // with the tabMe result; returning true always marks the press as consumed.
        if (current !is BackPressedHandler || !current.onBackPressed()) {
            NavigationUtils.popFragmentWithResult(this, MainSupportActivity.tabMe)
        }
        return true
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Runs after super so the nav controller exists; if there are no arguments or no intent
        // under the key, nothing happens.
        arguments?.let { BundleCompat.getParcelable(it, "arg_nav_deep_link", Intent::class.java) }?.let {
            navController.handleDeepLink(it)
        }
    }

    override fun onNewBundle(bundle: Bundle?) {
        super.onNewBundle(bundle)
        // A later bundle lets an already shown host follow a new deep link.
        bundle?.let { BundleCompat.getParcelable(it, "arg_nav_deep_link", Intent::class.java) }?.let {
            navController.handleDeepLink(it)
        }
    }
}
