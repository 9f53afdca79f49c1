/*
 * Shows the membership support screen, with rows for premium, family and education. Each row has a
 * summary line that reads either a plain description or a due date, and a tap on a row opens a
 * different page. The summaries are filled once when the view is created. After that, profile
 * change events from the default EventBus refresh them on the main thread. EventBus registration
 * and all click subscriptions last only from onViewCreatedSupport to onDestroyView, so the binding
 * is touched only while the view exists.
 */
package app.vip

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.CheckResult
import androidx.appcompat.widget.Toolbar
import account.ViewClickObservables
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportMembershipBinding
import app.res.ResourceIds2
import app.res.StringIds
import app.util2.LogUtil
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.changes
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import com.trello.rxlifecycle4.android.FragmentEvent
import jd.TimestampSync
import io.reactivex.rxjava3.core.ObservableSource
import org.greenrobot.eventbus.ThreadMode
import java.text.DateFormat
import java.util.Date

class MembershipSupportFragment : BaseLayoutFragment2(ResourceIds2.fragmentSupportMembership) {
    val binding: FragmentSupportMembershipBinding by ViewBindingDelegate()

    override fun getClassName(): String = "MembershipSupportFragment"

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    override fun getSupportHideSoftInput(): Boolean = false

    /**
     * This string is also read as trackFrom when the education page opens, and it matches the
     * "wallet" string passed to the benefit launcher.
     */
    override fun getTrackFrom(): String = "wallet"

    override fun onDestroyView() {
        // Unregistering before super stops profile events from reaching the summary updaters once
        // the view, and so the binding, is torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        val json = event.changes
        // The branches are exclusive. The first key found, checked in the order family, premium,
        // education, picks the single summary refreshed for this event.
        if (json.has("myFamilyDue")) {
            updateFamilySummary()
        } else if (json.has("premiumDue")) {
            updatePremiumSummary()
        } else if (json.has("educationDue")) {
            updateEducationSummary()
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // This pairs with the unregister in onDestroyView, because EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this)
        updateSummaries()

        // Premium
        ViewClickObservables
            .clicks(binding.vPremium)
            .flatMap { openPremiumPage(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // 家庭会员
        ViewClickObservables
            .clicks(binding.vPremiumFamily)
            .flatMap { openFamilyPage(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Education
        ViewClickObservables
            .clicks(binding.vPremiumEducation)
            .doOnNext { openEducationPage(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    @CheckResult
    private fun openPremiumPage(v: View): ObservableSource<*> {
        // Each click builds a new launcher. Because the caller uses flatMap, repeated clicks run
        // their launches side by side, and all of them are cut off at DESTROY_VIEW.
        return BenefitGuideLauncher(this)
            .launch("wallet")
    }

    @CheckResult
    private fun openFamilyPage(v: View): ObservableSource<*> {
        return BenefitGuideLauncher(this)
            .launch("wallet", false, VipType.Family.value)
    }

    /**
     * The caller uses doOnNext rather than flatMap, because this method only starts the web
     * activity and returns nothing to merge.
     */
    private fun openEducationPage(view: View) {
        LogUtil.debug("JTVip.Education", "show")
        BridgeWebViewActivity.startWithFrom(
            requireContext(),
            BaseWebViewActivity.educationUrl(),
            null,
            trackFrom
        )
    }

    fun updateSummaries() {
        updateFamilySummary()
        updatePremiumSummary()
        updateEducationSummary()
    }

    fun updateFamilySummary() {
        setSummaryText(
            requireContext(),
            binding.tvSummaryFamily,
            JTProfileManager.getInstance().myFamilyDue,
            StringIds.familySummary
        )
    }

    fun updatePremiumSummary() {
        setSummaryText(
            requireContext(),
            binding.tvSummaryPremium,
            JTProfileManager.getInstance().premiumDue,
            StringIds.premiumSummary
        )
    }

    fun updateEducationSummary() {
        setSummaryText(
            requireContext(),
            binding.tvSummaryEducation,
            JTProfileManager.getInstance().educationDue,
            StringIds.educationSummary
        )
    }

    /**
     * The due date is shown only while due is later than the server time from TimestampSync, in
     * the default locale's default date style. A due of 0, or any time not after server time,
     * falls back to the plain string. For example, with server time 1000, a due of 2000 gives the
     * due-date text and a due of 1000 does not.
     */
    fun setSummaryText(context: Context, target: TextView, due: Long, normalStringId: Int) {
        val dueText = if (due > TimestampSync.getServerTime2()) {
            context.getString(
                StringIds.dueDate,
                DateFormat.getDateInstance().format(Date(due))
            )
        } else {
            context.getString(normalStringId)
        }
        target.text = dueText
    }

}
