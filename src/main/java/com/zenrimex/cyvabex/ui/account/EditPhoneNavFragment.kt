/*
 * Shows the account's phone number and lets the user start a phone update, which first passes a
 * parental-control request and then phone verification. Whether VipGate allows phone binding
 * decides the row's end icon and whether a subtitle appears. That subtitle's highlighted phrase
 * opens a purchase flow, and a successful purchase redraws the screen in the allowed state. From
 * view ready until view destroy it listens on EventBus for profile changes, redrawing on VIP
 * changes and refreshing the number shown.
 */
package com.zenrimex.cyvabex.ui.account

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.R
import app.binding2.ViewBindingDelegate
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.isVipChanged
import com.cyvabex.databinding.FragmentNavEditPhoneBinding
import app.lifecycle.LifecycleEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import account.ViewClickObservables
import app.analytics.events.PayTracker
import app.util2.ActivityUtil
import app.util2.StoreChannel
import util.setListItemBackground
import util.setTextButtonStyle
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class EditPhoneNavFragment : BaseNavFragment(R.layout.fragment_nav_edit_phone) {

    val binding: FragmentNavEditPhoneBinding by ViewBindingDelegate()

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        updatePhoneViews(VipGate.canBindPhone())
        binding.tvPhoneNumber.setListItemBackground(false)
        // Clicks are throttled, and each one runs verification only after the parental-control
        // step emits; the chain is disposed at DESTROY_VIEW so it never touches a released
        // binding.
        ViewClickObservables.throttledClicks(binding.tvUpdatePhone)
            .flatMap {
                ProHelper.getInstance().requestParentalControl(this,
                    JTKidsParentControlManager.JTKidsParentControlFrom.ParentPhone)
            }
            .flatMap { VerifyPhoneHelper.createForFragment(this, 2) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvUpdatePhone.setTextButtonStyle()
        // Paired with the unregister in onDestroyView, because the subscriber writes to the
        // binding and must only receive events while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * When can is true the subtitle is hidden; otherwise it builds a tip whose action phrase is
     * clickable.
     */
    private fun updatePhoneViews(can: Boolean) {
        if (can) {
            binding.tvPhoneNumber.apply {
                setVectorDrawableEnd(43981)
            }
            binding.tvSubTitle.apply {
                visibility = View.GONE
            }
        } else {
            binding.tvPhoneNumber.apply {
                setVectorDrawableEnd(ActivityUtil.resolveResourceId(this@EditPhoneNavFragment, R.attr.phoneNumberEndIcon))
            }
            with(binding.tvSubTitle) {
                // A transparent highlight stops a tap on the span from painting a selection
                // background.
                highlightColor = Color.TRANSPARENT
                visibility = View.VISIBLE
                // This is read again from VipGate rather than taken from can, so the wording
                // follows the gate's current state.
                val gated = !VipGate.canBindPhone()
                val pro = getString(if (gated) R.string.edit_phone_action_unavailable else R.string.edit_phone_action)
                val msg = getString(
                    when (StoreChannel.isKidsMode()) {
                        true -> if (gated) R.string.edit_phone_tip_kids_unavailable else R.string.edit_phone_tip_kids
                        false -> if (gated) R.string.edit_phone_tip_unavailable else R.string.edit_phone_tip
                    }, pro)
                // The clickable span covers the first occurrence of the action phrase inside the
                // formatted tip.
                val sp = SpannableStringBuilder(msg)
                sp.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        BenefitGuideLauncher(this@EditPhoneNavFragment)
                            .createFlowWithPurchaseOptions(PayTracker.formatFrom("phone", "settings"), VipGate.isGranting())
                            .filter { jtPurchase -> jtPurchase.code == Activity.RESULT_OK }
                            .doOnNext { updatePhoneViews(true) }
                            .subscribe()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The link colour comes from a theme attribute, and the underline is
                        // removed.
                        ds.color = ActivityUtil.getColor(this@EditPhoneNavFragment, R.attr.linkTextColor)
                        ds.isUnderlineText = false
                    }
                }, msg.indexOf(pro), msg.indexOf(pro) + pro.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = sp
                // Without LinkMovementMethod the ClickableSpan would never receive taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        // A VIP change can flip the gate, so both views are rebuilt from the current VipGate
        // answer.
        if (event.isVipChanged) {
            updatePhoneViews(VipGate.canBindPhone())
        }
        // Kids mode shows the profile's parentPhone, and other modes show phone; the text changes
        // only when the payload carries that key.
        if (StoreChannel.isKidsMode()) {
            if (event.payload.has("parentPhone")) {
                binding.tvPhoneNumber.text = JTProfileManager.getInstance().parentPhone
            }
        } else {
            if (event.payload.has("phone")) {
                binding.tvPhoneNumber.text = JTProfileManager.getInstance().phone
            }
        }
    }

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun getClassName(): String = "EditPhoneNavFragment"

    override fun getTrackFrom(): String = "editPhone"
}
