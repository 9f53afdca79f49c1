/*
 * Shows the plans page and hands back its purchase result. The page is built from the "arg_from",
 * "arg_from_page" and "arg_close_when_purchase_ok" extras.
 */
package com.zenrimex.cyvabex.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.databinding.InsetsFrameBinding
import app.res.ResourceIds2
import app.res.ViewIds
import com.zenrimex.cyvabex.base.BaseSupportActivity
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator

/**
 * Hosts the out-call and second phone plans, opened for a result: "extra_purchase_result" tells
 * whether a plan was bought.
 */
class OutCallVipSupportActivity : BaseSupportActivity<InsetsFrameBinding>() {

    override fun getClassName(): String = "OutCallVipSupportActivity"

    override fun getTrackFrom(): String = intent.getStringExtra("arg_from").orEmpty()

    override fun getToolbarTitle(): String = ""

    override fun getContentLayoutId(): Int = ResourceIds2.insets_frame

    override fun onCreateFragmentAnimator(): DefaultVerticalAnimator = DefaultVerticalAnimator()

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // The fragment is created and loaded only on a fresh start; after the activity is
        // recreated, the fragment already loaded is looked up instead.
        val fragment = if (savedInstanceState == null) {
            OutCallVipFragment.newInstance(
                intent.getStringExtra("arg_from").orEmpty(),
                intent.getStringExtra("arg_from_page").orEmpty(),
                intent.getBooleanExtra("arg_close_when_purchase_ok", false),
            ).also { loadRootFragment(ViewIds.fragment_container, it) }
        } else {
            findFragment(OutCallVipFragment::class.java)
        }
        // The listener is set on both paths so that a recreated screen still reports results. If
        // no fragment is found, no listener is set.
        fragment?.setPurchaseListener(object : OutCallVipFragment.PurchaseListener {
            override fun onFinished(purchased: Boolean) {
                // Every report overwrites the result, so the last one counts.
                setResult(Activity.RESULT_OK, Intent().putExtra("extra_purchase_result", purchased))
                // Without a purchase the screen stays open, and the result already set to false is
                // what gets returned when the screen is left.
                if (purchased) {
                    finish()
                }
            }
        })
    }
}
