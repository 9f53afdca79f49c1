package com.zenrimex.cyvabex.secondphone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.secondphone.SecondPhoneMeFragment
import app.secondphone.SecondPhoneNavCallback
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.base.BaseNavHostFragment
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.ui.account.CountryListNavActivity
import io.reactivex.rxjava3.core.Observable
import launcher.ActivityResultHelper

/**
 * The second phone number's main screen: its recent calls, its SMS and its own page as tabs. The
 * tabs are this fragment's children and navigate through it.
 */
class SecondPhoneMainNavFragment : BaseNavFragment(R.layout.fragment_nav_second_phone_main),
    BaseNavHostFragment.FragmentResultListener {

    private val viewModel: SecondPhoneSmsViewModel by navGraphViewModels(R.id.second_phone_graph) {
        SecondPhoneSmsViewModel.SmsViewModelFactory(getRepository())
    }

    private var pager: ViewPager2? = null

    override fun getToolbar(): Toolbar? = null

    override fun getClassName(): String = "SecondPhoneMainNavFragment"

    override fun getTrackFrom(): String = "secondPhoneMain"

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        val context = requireContext()
        val tabs = TabLayout(context)
        val pager = ViewPager2(context).apply {
            id = R.id.viewPager
            adapter = object : FragmentStateAdapter(this@SecondPhoneMainNavFragment) {
                override fun getItemCount(): Int = TAB_TITLES.size

                override fun createFragment(position: Int): Fragment = when (position) {
                    RECENTS_TAB -> SecondPhoneRecentsFragment()
                    SMS_TAB -> SecondPhoneSmsFragment()
                    else -> SecondPhoneMeFragment()
                }
            }
        }
        (view as ViewGroup).addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        TabLayoutMediator(tabs, pager) { tab, position -> tab.setText(TAB_TITLES[position]) }.attach()
        pager.setCurrentItem(arguments?.getInt("arg_back_to_tab", RECENTS_TAB) ?: RECENTS_TAB, false)
        this.pager = pager
    }

    /** The tabs' ways to the purchase page (the number card, the SMS header) go there with the country picked first. */
    override fun navigate(resId: Int, args: Bundle?) {
        if (resId != R.id.number_active_destination && resId != R.id.number_inactive_destination && resId != R.id.second_phone_header_nav) {
            return super.navigate(resId, args)
        }
        pickCountry(requireActivity()).subscribe { super.navigate(resId, (args ?: Bundle()).apply { putAll(it) }) }
    }

    /** The host hands a started screen's result to its current destination; SecondPhoneNavCallback handles it. */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        SecondPhoneNavCallback(this).invoke(data)
    }

    companion object {
        private const val RECENTS_TAB = 0
        private const val SMS_TAB = 1
        private val TAB_TITLES = intArrayOf(R.string.second_phone_recents, R.string.second_phone_sms, R.string.me)

        /** The SMS tab, for screens that come back to it ("arg_back_to_tab"). */
        @JvmStatic
        fun smsTabIndex(): Int = SMS_TAB

        /** The SMS view model's first position: the first of the numbers on sale. */
        @JvmStatic
        fun getRepository(): Int = 0

        /**
         * The purchase page's "arg_country": the country that the country list gives back, as the phone-number
         * screens take it; none when the list is left without a pick.
         */
        @JvmStatic
        fun pickCountry(activity: ComponentActivity): Observable<Bundle> =
            ActivityResultHelper.startForResult(activity, Intent(activity, CountryListNavActivity::class.java), "arg_country")
                .filter { it.resultCode == Activity.RESULT_OK }
                .map { bundleOf("arg_country" to IntentCompat.getParcelableExtra(it.data!!, "arg_country", CountryManager.Country::class.java)) }

        /** A screen came back: the pager shows the tab that the shared view model records (backToTab). */
        @JvmStatic
        fun handleResult(fragment: SecondPhoneMainNavFragment, @Suppress("UNUSED_PARAMETER") data: Bundle?): Unit? =
            fragment.pager?.setCurrentItem(fragment.viewModel.position, false)
    }
}
