/*
 * Hosts a single fragment that is chosen at launch. start packs the fragment's Class and an
 * optional argument Bundle into the Intent. onCreateSupport reads them back, builds the fragment
 * by reflection and loads it as the container's root. onBackPressed pops the fragment back stack
 * first, then lets a navigation-host root step back toward its start destination, and only after
 * that finishes the activity.
 */
package com.zenrimex.cyvabex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.databinding.InsetsFrameBinding
import app.res.ResourceIds2
import app.res.ViewIds
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.base.BaseSupportActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator

class PlaceholderSupportActivity :
    BaseSupportActivity<InsetsFrameBinding>() {

    companion object {
        /**
         * The class must implement ISupportFragment and have a public no-argument constructor,
         * because onCreateSupport instantiates it reflectively. args become its arguments.
         */
        @JvmOverloads
        fun start(context: Context, fragmentCls: Class<*>, args: Bundle? = null) {
            // A Class is Serializable, so it travels through the Serializable putExtra overload. A
            // null args makes getBundleExtra return null later, which gives the fragment null
            // arguments.
            context.startActivity(
                Intent(
                    context,
                    PlaceholderSupportActivity::class.java
                ).putExtra("arg_nav_class", fragmentCls).putExtra("arg_nav_data", args)
            )
        }
    }

    override fun getPageName() = "PlaceholderSupportActivity"

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onCreateSupport(savedInstanceState: Bundle?) {
        super.onCreateSupport(savedInstanceState)

        val fragmentCls = intent.getSerializableExtra("arg_nav_class") as Class<ISupportFragment>
        // When the activity is recreated, the restored fragment is found here, so a second root
        // instance is not loaded on top of it.
        if (findFragment(fragmentCls) == null) {
            loadRootFragment(ViewIds.fragmentContainer, fragmentCls.newInstance().also { (it as Fragment).arguments = intent.getBundleExtra("arg_nav_data") })
        }
    }

    override fun getContainerId() = ResourceIds2.insetsFrame
    override fun getPageTitle() = ""
    override fun getTrackFrom() = ""
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            val topFragment = getTopFragment()
            if (topFragment is BaseNavHostFragment) {
                val navController = topFragment.findNavController()
                val currentDestination = navController.currentDestination!!
                // Away from the graph's start destination, the default back handling runs. At the
                // start destination, control falls through and the activity finishes.
                if (currentDestination.id != navController.graph.startDestinationId) {
                    super.onBackPressed()
                    return
                }
            }
            finish()
        }
    }

}
