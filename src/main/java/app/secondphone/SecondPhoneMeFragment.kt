/*
 * Runs the "me" page of the second-phone section, which shows three labels: the caller ID badge,
 * the first active second number, and the out-call plan summary. onViewCreated wires throttled
 * clicks on three cards, registers with EventBus and fills all three labels from JTProfileManager.
 * Profile change and server refresh events carry a JSON object of the affected properties, and the
 * extension checks use its keys to decide which update methods run again. Each click stream is
 * bound to DESTROY_VIEW, and EventBus is unregistered in onDestroyView, so nothing writes to the
 * binding after the view is gone.
 */
package app.secondphone

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import account.ViewClickObservables
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.secondphone.SecondPhoneMainNavFragment
import app.contact.PhoneNumbers
import databinding.FragmentSecondPhoneMeBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import res.R
import com.trello.rxlifecycle4.android.FragmentEvent
import app.binding2.ViewBindingDelegate
import app.vip.VipDialogLauncher
import app.vip.VipPurchaseHelper

class SecondPhoneMeFragment : BaseLayoutFragment(R.layout.fragment_second_phone_me) {

    val binding: FragmentSecondPhoneMeBinding by ViewBindingDelegate()

    override fun getTrackFrom(): String = "secondPhoneMe"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.avatar.bindProfile(JTProfileManager.getInstance())
        // Every stream is disposed at DESTROY_VIEW, so a click cannot reach the binding or
        // navigate after the view is destroyed.
        ViewClickObservables.throttledClicks(binding.cvHeader)
            .doOnNext {
                onCallerIdClick()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.cvCyvaBexNumber)
            .doOnNext {
                onSecondPhoneClick()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.cvSubscription)
            .flatMap {
                // The dialog host is taken three parent levels up and cast to
                // SecondPhoneNavHostSupportFragment, and the cast throws if the nesting differs;
                // flatMap subscribes to the dialog result once for each throttled click.
                VipDialogLauncher(requireParentFragment().requireParentFragment().requireParentFragment() as SecondPhoneNavHostSupportFragment, "secondPhone", "getCallMinutes").observeResult()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        // Registration happens here and unregistration in onDestroyView, so each recreated view
        // registers once and events never arrive without a binding.
        EventBus.getDefault().register(this)
        // The three labels are filled once from current profile state, because later events report
        // only what changed.
        updateCallerIdText()
        updateSecondPhoneText()
        updateOutCallText()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The subscriber runs on the main thread because it sets view text, and it updates only the
     * labels whose keys appear in the changed properties.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        val json = event.mChangedProperties
        if (json.hasPhoneChange()) {
            updateCallerIdText()
        }
        if (json.hasSecondPhoneListChange()) {
            updateSecondPhoneText()
        }
        if (json.hasOutCallListChange()) {
            updateOutCallText()
        }
    }

    /**
     * This handler applies the same key-to-label mapping as the change handler, using the
     * properties the server refresh reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        val json = event.mRefreshedProperties
        if (json.hasPhoneChange()) {
            updateCallerIdText()
        }
        if (json.hasSecondPhoneListChange()) {
            updateSecondPhoneText()
        }
        if (json.hasOutCallListChange()) {
            updateOutCallText()
        }
    }

    /**
     * The caller ID badge can fall back to a second number, so a change to "secondPhoneList" alone
     * reruns both updateCallerIdText and updateSecondPhoneText.
     */
    fun JSONObject.hasPhoneChange(): Boolean {
        return has("callerID") || has("secondPhoneList") || has("phone")
    }

    fun JSONObject.hasSecondPhoneListChange(): Boolean {
        return has("secondPhoneList")
    }

    fun JSONObject.hasOutCallListChange(): Boolean {
        return has("outCallList")
    }

    private fun onCallerIdClick() {
        val parentFragmentWrapped = parentFragment
        // The parent must be a SecondPhoneMainNavFragment, otherwise this cast throws.
        val parentFragment = parentFragmentWrapped as SecondPhoneMainNavFragment
        parentFragment.navigate(R.id.header_destination, bundleOf("arg_def_from_path" to trackFromPath))
    }

    private fun onSecondPhoneClick() {
        val host = parentFragment as SecondPhoneMainNavFragment
        // The destination depends on whether a second phone is active at click time, and both
        // routes pass the same tracking path.
        if (VipPurchaseHelper.hasActiveSecondPhone()) {
            host.navigate(R.id.number_active_destination, bundleOf("arg_def_from_path" to trackFromPath))
        } else {
            host.navigate(R.id.number_inactive_destination, bundleOf("arg_def_from_path" to trackFromPath))
        }
    }

    // Without an own phone, or with a custom caller ID, an active second phone number is shown instead.
    fun updateCallerIdText() {
        // For example, with an empty phone and callerId "+15550001" present among the active
        // numbers, the badge shows "+15550001". With a phone set and callerId "phone", the own
        // phone is kept.
        var displayPhone: String? = JTProfileManager.getInstance().phone
        val callerId = JTProfileManager.getInstance().callerId

        // && binds tighter than ||, so this is true when the phone is missing, or when the caller
        // ID is a non-empty value other than "phone" or "askEveryTime".
        if (displayPhone.isNullOrEmpty() || callerId.isNotEmpty() && callerId != "phone" && callerId != "askEveryTime") {
            val secondPhoneList = JTProfileManager.getInstance().secondPhoneList
                    .filter { it.isActive && !it.phoneNumber.isNullOrEmpty() }
                    .map { it.phoneNumber }
            displayPhone = when {
                // With no active numbers the own phone stays, and if it is null or empty the badge
                // falls through to caller_id_none.
                secondPhoneList.isEmpty() -> displayPhone
                secondPhoneList.contains(callerId) -> callerId
                else -> secondPhoneList[0]
            }
        }

        binding.badgeText.text = if (displayPhone.isNullOrEmpty()) {
            getString(R.string.caller_id_none)
        } else {
            PhoneNumbers.formatForDisplay(requireContext(), displayPhone)
        }
    }

    /**
     * Only the first active number with a non-empty phone number is shown, and an empty list gives
     * second_phone_none.
     */
    fun updateSecondPhoneText() {
        val secondPhoneList = JTProfileManager.getInstance().secondPhoneList
                .filter { it.isActive && !it.phoneNumber.isNullOrEmpty() }
        binding.labelOne.text = if (secondPhoneList.isEmpty()) {
            getString(R.string.second_phone_none)

        } else {
            PhoneNumbers.formatForDisplay(requireContext(), secondPhoneList[0].phoneNumber)
        }
    }

    /**
     * Each recognised plan type raises count, and text holds the last one matched. Free-time
     * entries only set hasFreeTime, and types that are not listed are ignored completely.
     */
    fun updateOutCallText() {
        val outCallList = JTProfileManager.getInstance().outCallList
                .filter { it.isActive }
        var text = ""
        var count = 0
        var hasFreeTime = false
        for (out in outCallList) {
            val vipType = out.vipType
            if (vipType == VipType.OutCallFreeTime.value) {
                hasFreeTime = true
                continue
            }
            if (vipType == VipType.OutCall500.value) {
                count++
                text = getString(R.string.out_call_500)
            } else if (vipType == VipType.OutCall500us.value) {
                count++
                text = getString(R.string.out_call_500_us)
            } else if (vipType == VipType.OutCall400in.value) {
                count++
                text = getString(R.string.out_call_400_in)
            } else if (vipType == VipType.OutCall30ye.value) {
                count++
                text = getString(R.string.out_call_30_ye)
            } else if (vipType == VipType.OutCall30eg.value) {
                count++
                text = getString(R.string.out_call_30_eg)
            } else if (vipType == VipType.OutCall100sa.value) {
                count++
                text = getString(R.string.out_call_100_sa)
            } else if (vipType == VipType.OutCall30ss.value) {
                count++
                text = getString(R.string.out_call_30_ss)
            } else if (vipType == VipType.OutCall200gb.value) {
                count++
                text = getString(R.string.out_call_200_gb)
            } else if (vipType == VipType.OutCall60ma.value) {
                count++
                text = getString(R.string.out_call_60_ma)
            } else if (vipType == VipType.OutCall60np.value) {
                count++
                text = getString(R.string.out_call_60_np)
            } else if (vipType == VipType.OutCall60ph.value) {
                count++
                text = getString(R.string.out_call_60_ph)
            } else if (vipType == VipType.OutCall60sy.value) {
                count++
                text = getString(R.string.out_call_60_sy)
            } else if (vipType == VipType.OutCall60ae.value) {
                count++
                text = getString(R.string.out_call_60_ae)
            } else if (vipType == VipType.OutCall60ru.value) {
                count++
                text = getString(R.string.out_call_60_ru)
            } else if (vipType == VipType.OutCall30es.value) {
                count++
                text = getString(R.string.out_call_30_es)
            }
        }
        // For example, active OutCall500 and OutCall60ph give count 2 and the plan-count string. A
        // single free-time entry gives count 0 and out_call_free_time.
        if (count > 1) {
            text = getString(R.string.out_call_plan_count, count)
        } else if (count == 0) {
            text = getString(if (hasFreeTime) R.string.out_call_free_time else R.string.out_call_none)
        }
        binding.labelFour.text = text
    }
}
