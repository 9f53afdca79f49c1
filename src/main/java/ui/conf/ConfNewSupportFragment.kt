/*
 * Starts a new conference call from a typed name and the state of a switch, optionally with a
 * Person passed in through the fragment arguments. The text field keeps only ASCII letters and
 * digits. Tapping start requests video permission when the switch is on and audio permission when
 * it is off, and only a granted state leads to CallHelper.startConferenceCall. On success the
 * fragment either pops to the contacts tab or simply pops, depending on which fragment opened it.
 */
package ui.conf

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportConfNewBinding
import app.res.ResourceIds2
import app.util2.NavigationUtils
import util.PermissionHelper
import account.ViewClickObservables
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment
import com.cyvabex.ui.CallHelper
import java.util.regex.Pattern

class ConfNewSupportFragment : BaseLayoutFragment2(ResourceIds2.fragment_support_conf_new) {

    private val binding: FragmentSupportConfNewBinding by ViewBindingDelegate()

    override fun getSupportToolbar() = binding.toolbar

    override fun getSupportHideSoftInput() = true

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // Keeps only letters and digits in the typed input
        binding.inputText.filters = arrayOf(InputFilter {source, start, end, dest, dstart, dend->
            NON_ALPHANUMERIC_PATTERN.matcher(source).replaceAll("").trim { it <= ' ' }
        })

        // flatMap turns each tap into a permission request that selectSubmitSource picks at the
        // moment of the tap, and only granted states reach submitContact.
        ViewClickObservables.clicks(binding.tvStart)
            .flatMap { selectSubmitSource(it) }
            .filter { isItemEnabled(it) }
            .doOnNext { submitContact() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun isItemEnabled(it: PermissionHelper.PermissionState) = it.granted

    private fun selectSubmitSource(v: View): io.reactivex.rxjava3.core.ObservableSource<PermissionHelper.PermissionState> {
        return when (binding.switchView.isChecked) {
            true -> PermissionHelper.requestVideoPermissions(this)
            false -> PermissionHelper.requestAudioPermissions(this)
        }
    }

    /**
     * Passes the switch state, the filtered input text and person. When the call does not start,
     * the fragment stays open.
     */
    private fun submitContact() {
        val success = CallHelper.startConferenceCall(
            requireContext(),
            null,
            binding.switchView.isChecked,
            null,
            false,
            binding.inputText.text.toString(),
            person
        )
        if (success) {
                if (preFragment is JTNewChatFriendsSupportFragment) {
                    NavigationUtils.popFragmentWithResult(this, MainSupportActivity.TAB_CONTACTS)
                } else {
                    pop()
                }
        }
    }

    companion object {

        /**
         * person may be null but is still stored under ARG_PERSON, so requireArguments in
         * loadPerson does not throw for a fragment created here.
         */
        fun start(fragment: BaseLayoutFragment2, person: Person? = null) {
            val startingFragment = ConfNewSupportFragment().apply { arguments = bundleOf(ARG_PERSON to person) }
            fragment.start(startingFragment)
        }

        private const val ARG_PERSON = "arg_person"

        private val NON_ALPHANUMERIC_PATTERN: Pattern = Pattern.compile("[^a-zA-Z0-9]")
    }

    /**
     * Read from the arguments only on first use, which is when submitContact runs.
     */
    private val person by lazy { loadPerson(this) }

    override fun getTrackFrom(): String = "newMeeting"
    override fun getClassName(): String = "ConfNewSupportFragment"

    /**
     * BundleCompat gives a typed getParcelable on every Android version, and a missing key yields
     * null.
     */
    private fun loadPerson(fragment: ConfNewSupportFragment): Person? =
        BundleCompat.getParcelable(fragment.requireArguments(), ARG_PERSON, Person::class.java)

}
