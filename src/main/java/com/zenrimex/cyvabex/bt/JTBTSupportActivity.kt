package com.zenrimex.cyvabex.bt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.bluetooth.SelectProductFragment
import app.databinding.InsetsFrameBinding
import com.cyvabex.R
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.profile.JTProfileManager
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator

/**
 * Hosts the Bluetooth screens, which share one [JTBTViewModel]: the user's devices, or the
 * product list when the user has none yet, then the permission, enable, scan and device screens.
 */
class JTBTSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {
    override fun getClassName(): String = "JTBTSupportActivity"

    override fun getTrackFrom(): String = "bluetooth"

    override fun getContentLayoutId(): Int = R.layout.insets_frame

    override fun getToolbarTitle(): String = ""

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator = DefaultHorizontalAnimator()

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // After recreation the fragment manager restores the screens itself.
        if (getTopSupportFragment() == null) {
            val hasDevices = !JTProfileManager.getInstance().getBleDevices().isNullOrEmpty()
            loadRootSupportFragment(
                R.id.fragment_container,
                if (hasDevices) JTBTMyDevicesSupportFragment() else SelectProductFragment()
            )
        }
    }

    /** Back pops the inner screens; on the first one it leaves the activity. */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, JTBTSupportActivity::class.java)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
