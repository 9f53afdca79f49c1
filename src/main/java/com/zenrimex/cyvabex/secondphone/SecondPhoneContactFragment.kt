package com.zenrimex.cyvabex.secondphone

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.model.Person

/**
 * The page of a second-phone contact: its [OutInfoChildFragment] as the child, which pops this
 * page once it has started a call.
 */
class SecondPhoneContactFragment : BaseLayoutFragment2(R.layout.fragment_out_info_support) {

    override fun getSupportToolbar(): Toolbar? = null

    override fun getClassName(): String = "SecondPhoneContactFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = "secondPhoneContact"

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val container = FrameLayout(requireContext()).apply { id = R.id.fragment_container }
        (view as ViewGroup).addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (savedInstanceState == null) {
            val person = BundleCompat.getParcelable(requireArguments(), ARG_PERSON, Person::class.java)!!
            childFragmentManager.beginTransaction()
                .replace(container.id, OutInfoChildFragment.newInstance(person))
                .commitNow()
        }
    }

    companion object {
        private const val ARG_PERSON = "arg_person"

        @JvmStatic
        fun newInstance(person: Person): SecondPhoneContactFragment {
            val fragment = SecondPhoneContactFragment()
            fragment.arguments = bundleOf(ARG_PERSON to person)
            return fragment
        }
    }
}
