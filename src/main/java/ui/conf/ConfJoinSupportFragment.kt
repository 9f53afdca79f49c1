/*
 * Lets the user type a number into a field that reformats itself through PhoneNumberFormat, and
 * enables the Join button only once isFullNumber accepts the text now in the field. Tapping Join
 * requests audio permission, and a state that passes both filters ends the talkie, joins the
 * conference with the dashes stripped from the number, then pops back with the contacts tab as
 * result. The formatting flag is shared between the text watcher and its own setText call, so the
 * programmatic edit is not formatted a second time. An ErrorCodeException is shown as a toast, and
 * the join stream then completes without rethrowing.
 */
package ui.conf

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import app.errors.ErrorCodeException
import app.callui.util.PhoneNumberFormat
import app.group.ConfManager
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportConfJoinBinding
import app.res.ResourceIds2
import app.util2.AppLinkHandler
import app.util2.BackgroundUtils
import app.util2.KeyboardUtil
import app.util2.NavigationUtils
import util.PermissionHelper
import account.ViewClickObservables
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.talkie.TalkieHelper
import com.cyvabex.ui.CallHelper

class ConfJoinSupportFragment : BaseLayoutFragment2(ResourceIds2.fragment_support_conf_join) {

    private val binding: FragmentSupportConfJoinBinding by ViewBindingDelegate()

    override fun getSupportToolbar() = binding.toolbar

    override fun getSupportHideSoftInput() = true

    /**
     * Set only while this fragment writes formatted text back into the field, because setText
     * calls onTextChanged again and would otherwise reformat recursively.
     */
    private var formatting = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        BackgroundUtils.setEditTextBackground(binding.inputEdit)

        // The field gets focus while the soft keyboard stays hidden.
        binding.inputEdit.requestFocus()

        KeyboardUtil.hideEditTextKeyboard(binding.inputEdit)

        // The click subscription is disposed at DESTROY_VIEW, so onJoinClick never runs against a
        // binding whose view is gone.
        ViewClickObservables.clicks(binding.lbJoin)
            .doOnNext { onJoinClick(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        binding.inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Reformats the typed number and keeps the cursor next to the edited position
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text is not reformatted, and clearing the field disables the Join button.
                if (s.isNotEmpty() && !formatting) {
                    val formatted = PhoneNumberFormat.format(s)
                    // Positive when format added characters and negative when it removed some, so
                    // an input of 4 characters formatted to 5 gives 1.
                    val insertedCharCount = formatted.length - s.length
                    if (!TextUtils.equals(formatted, s)) {
                        // The cursor goes after the edited text, shifted by the change in length:
                        // typing one character at start 3 with a change of +1 gives 3 + 1 + 1 = 5,
                        // which the branch below clamps to formatted.length 5.
                        var selection = start + count + insertedCharCount
                        if (insertedCharCount != 0) {
                            // The position is capped at 12 and then clamped into
                            // 0..formatted.length, and only an in-range position gets the dash
                            // adjustment below.
                            if (selection > 12) {
                                selection = 12
                            } else if (selection >= formatted.length) {
                                selection = formatted.length
                            } else if (selection < 0) {
                                selection = 0
                            } else {
                                // After a deletion (before > 0) with a dash at start, an added
                                // count is taken back out; otherwise a negative count is
                                // subtracted, which moves the cursor right by that amount.
                                if (start < formatted.length && formatted[start] == '-') {
                                    if (before > 0 && insertedCharCount > 0) {
                                        selection -= insertedCharCount
                                    }
                                } else {
                                    if (before > 0 && insertedCharCount < 0) {
                                        selection -= insertedCharCount
                                    }
                                }
                            }
                        }
                        formatting = true
                        binding.inputEdit.setText(formatted)
                        binding.inputEdit.setSelection(selection)
                        formatting = false
                    }
                    // Checks the text now in the field, which is the formatted text whenever it
                    // was rewritten above.
                    binding.lbJoin.isEnabled = PhoneNumberFormat.isFullNumber(binding.inputEdit.text.toString())
                } else if (s.isEmpty()) {
                    binding.lbJoin.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Only ErrorCodeException shows a toast with its reason, and any other error is dropped
     * without a message.
     */
    private fun showRequestError(error: Throwable) {
        if (error is ErrorCodeException) {
            AppLinkHandler.showErrorToast(requireContext(), error.reason)
        }
    }

    private fun isItemEnabled(it: PermissionHelper.PermissionState) = it.granted
    private fun isPermissionMissing(it: PermissionHelper.PermissionState) = !CallHelper.checkCallPermission(requireContext())

    private fun joinMeeting() {
        TalkieHelper.endTalkie()
        // The query name gets the number with its dashes removed, not the formatted text.
        ConfManager.getInstance().joinConf(ConfQuery().setName(PhoneNumberFormat.stripDashes(binding.inputEdit.text.toString())))
    }

    private fun openMainScreen() {
        NavigationUtils.popFragmentWithResult(this, MainSupportActivity.TAB_CONTACTS)
    }

    private fun onJoinClick(v: View) {
        subscribeJoin()
    }

    override fun getTrackFrom(): String = "joinMeeting"
    override fun getClassName(): String = "ConfJoinSupportFragment"

    private fun subscribeJoin() {
        // Each tap starts a fresh permission request, and the join runs before the pop to the
        // contacts tab. After the toast, onErrorResumeWith ends the stream empty, so the failure
        // never reaches subscribe().
        PermissionHelper.requestAudioPermissions(this)
            .filter { isItemEnabled(it) }
            .filter { isPermissionMissing(it) }
            .doOnNext { joinMeeting() }
            .doOnNext { openMainScreen() }
            .doOnError { showRequestError(it) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

}
