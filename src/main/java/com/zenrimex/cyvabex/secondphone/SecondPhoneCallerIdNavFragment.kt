package com.zenrimex.cyvabex.secondphone

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.binding2.ViewBindingDelegate
import app.contact.PhoneNumbers
import app.secondphone.isActive
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import databinding.FragmentNavSecondPhoneCallerIdBinding

/**
 * The caller ID, opened from the second phone's Me card: the number that calls show, one of the own
 * number ("phone", when the profile has one), the active second numbers, or "askEveryTime". A pick
 * is saved with setCallerId and goes back to the card.
 */
class SecondPhoneCallerIdNavFragment : BaseNavFragment(R.layout.fragment_nav_second_phone_caller_id),
    BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentNavSecondPhoneCallerIdBinding by ViewBindingDelegate()

    override fun getToolbar(): Toolbar? = binding.toolbar

    override fun getClassName(): String = "SecondPhoneCallerIdNavFragment"

    override fun getTrackFrom(): String = "callerId"

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        val profile = JTProfileManager.getInstance()
        val choices = ArrayList<Choice>()
        profile.phone?.takeIf { it.isNotEmpty() }?.also {
            choices.add(Choice(PHONE, PhoneNumbers.formatForDisplay(requireContext(), it)))
        }
        profile.secondPhoneList
            .filter { it.isActive && !it.phoneNumber.isNullOrEmpty() }
            .forEach { choices.add(Choice(it.phoneNumber!!, PhoneNumbers.formatForDisplay(requireContext(), it.phoneNumber))) }
        choices.add(Choice(ASK_EVERY_TIME, getString(R.string.caller_id_ask_every_time)))
        // An empty or unknown caller ID counts as the first choice, the number that the card shows then.
        val picked = choices.firstOrNull { it.value == profile.callerId } ?: choices[0]
        val adapter = ChoiceAdapter(choices, picked)
        adapter.addHeaderView(layoutInflater.inflate(R.layout.header_choose_caller_id, binding.recyclerView, false))
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        JTProfileManager.getInstance().setCallerId((adapter.getItem(position) as Choice).value)
        popCurrentBackStack()
    }

    /** One choice: the value that setCallerId saves and the text that its row shows. */
    class Choice(val value: String, val text: CharSequence)

    /** A radio row per choice, the picked one checked. */
    class ChoiceAdapter(data: List<Choice>, private val picked: Choice) :
        BaseQuickAdapter<Choice, BaseViewHolder>(R.layout.item_second_phone_number_radio, data) {
        override fun convert(helper: BaseViewHolder, item: Choice) {
            helper.setText(R.id.rbNumber, item.text)
                .setChecked(R.id.rbNumber, item === picked)
        }
    }

    companion object {
        private const val PHONE = "phone"
        private const val ASK_EVERY_TIME = "askEveryTime"
    }
}
