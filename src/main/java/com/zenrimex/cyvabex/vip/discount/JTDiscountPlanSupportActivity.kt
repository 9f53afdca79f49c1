/*
 * Hosts one discount-plan fragment in a frame layout. The fragment class is picked from a type
 * extra, and the plan info is rebuilt from the JSON extra that start writes.
 */
package com.zenrimex.cyvabex.vip.discount

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenrimex.cyvabex.base.BaseSupportActivity
import app.databinding.InsetsFrameBinding
import app.context.findActivity
import json.JsonParser
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import app.res.ResourceIds2
import app.res.ViewIds

class JTDiscountPlanSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getTrackFrom() = ""
    override fun getToolbarTitle() = ""

    override fun onCreateFragmentAnimator(): DefaultVerticalAnimator {
        return DefaultVerticalAnimator()
    }

    override fun getLayoutId(): Int = ResourceIds2.insets_frame

    override fun getPageName(): String {
        return "JTDiscountPlanSupportActivity"
    }

    override fun onThemeReady(savedInstanceState: Bundle?) {
        super.onThemeReady(savedInstanceState)
        // On recreation the fragment manager restores the existing fragment, so loading a root
        // fragment again would add a duplicate.
        if (savedInstanceState != null) {
            return
        }
        // Only type 2 selects DiscountPlanFragment; type 1, a missing extra or any other value
        // gets DiscountPlanAFragment.
        if (intent.getIntExtra("arg_discount_plan_type", 1) == 2) {
            loadRootFragment(ViewIds.fragment_container, DiscountPlanFragment.newInstance(JsonParser.fromJson(intent.getStringExtra("arg_discount_plan_info"), JTDiscountPlanInfo::class.java)))
        } else {
            loadRootFragment(ViewIds.fragment_container, DiscountPlanAFragment.newInstance(JsonParser.fromJson(intent.getStringExtra("arg_discount_plan_info"), JTDiscountPlanInfo::class.java)))
        }
    }

    companion object {
        fun start(context: Context, planInfo: JTDiscountPlanInfo, type: Int) {
            val intent = Intent(context, JTDiscountPlanSupportActivity::class.java)
            intent.putExtra("arg_discount_plan_info", JsonParser.toJson(planInfo))
            intent.putExtra("arg_discount_plan_type", type)
            // When no activity lies behind the context, Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            if (context.findActivity() == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
