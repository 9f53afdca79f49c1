package com.zenrimex.cyvabex.bt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.bluetooth.SelectProductFragment
import app.context.findActivity
import app.databinding.InsetsFrameBinding
import app.res.ResourceIds2
import app.res.ViewIds
import com.zenrimex.cyvabex.base.BaseSupportActivity
import com.zenrimex.cyvabex.profile.JTProfileManager
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator

/**
 * Host of the Bluetooth device screens, whose view models share this activity's JTBTViewModel.
 * It opens on the user's devices when some are stored, otherwise on the product choice.
 */
class JTBTSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getTrackFrom() = ""

    override fun getPageName() = "JTBTSupportActivity"

    override fun onCreateFragmentAnimator(): DefaultHorizontalAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun getLayoutId(): Int = ResourceIds2.insets_frame

    override fun onCreateSupport(savedInstanceState: Bundle?) {
        super.onCreateSupport(savedInstanceState)
        // After recreation the fragment manager restores the screens.
        if (savedInstanceState != null) {
            return
        }
        if (JTProfileManager.getInstance().getBleDevices().isNullOrEmpty()) {
            loadRootFragment(ViewIds.fragment_container, SelectProductFragment())
        } else {
            loadRootFragment(ViewIds.fragment_container, JTBTMyDevicesSupportFragment())
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, JTBTSupportActivity::class.java)
            if (context.findActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
