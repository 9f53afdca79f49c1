/*
 * Lets the user enter a family code as one letter plus three three-digit fields, looks up whose
 * code it is, and sends that person a join request. Every accepted edit posts a FamilyIdEvent on
 * EventBus. The subscription in onViewCreatedSupport debounces these events and passes each to
 * buildJoinFlow, which searches only once the code is complete and stores the match in
 * selectedFriend. The continue button runs submitFamilyJoin, which rejects some friends locally,
 * then resolves the buddy relation and shows a confirmation. suppressTextEvents is shared by all
 * text handlers, so edits the code makes itself are not handled again as user input.
 */
package app.consent

import account.BuddyRelationRx
import account.EventBus
import account.NetworkTransformers
import account.Schedulers
import account.ViewClickObservables
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import app.analytics.events.FamilyTracker
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import friend.lookup.FriendLookup
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.group.MessageSender
import app.group2.GroupSync
import app.group2.findAdmin
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import app.system.MtcDelegate
import app.util2.LogUtil
import app.window.hideSystemBars
import app.window.showStatusBar
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ServerGroup
import app.errors.ErrorCodeException as JTException
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.JTFamilyJoinFamilySupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.view.VipBadgeSpan
import com.cyvabex.cloud.lemon.MtcConstants
import com.cyvabex.jusfamily.R
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyJoinFamilyBinding
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.Exceptions
import com.jakewharton.rxbinding4.widget.textChangeEvents
import com.jakewharton.rxbinding4.widget.TextViewTextChangeEvent

class FamilyJoinFragment : BaseLayoutFragment2(R.layout.fragment_support_family_join_family) {

    companion object {
        /**
         * Holds the code built by collectFamilyCode; this fragment both posts and receives it
         * through EventBus.
         */
        class FamilyIdEvent(val familyId: String)
    }

    private val binding: FragmentSupportFamilyJoinFamilyBinding by ViewBindingDelegate()
    /**
     * The three digit fields in display order; indexes 0 to 2 are used by every focus and
     * redistribution helper. It is lazy so that binding is read only after the view exists.
     */
    private val codeFields by lazy {
        arrayOf(binding.etFirstNumber, binding.etSecondNumber, binding.etThirdNumber)
    }

    /**
     * Set to true before edits that run in a posted runnable, and set back to false afterwards, so
     * handleFieldInput and onCodeTextChanged skip the change events those edits raise.
     */
    private var suppressTextEvents = false

    /**
     * Set by checkFriendApplicable after a lookup succeeds and cleared by clearFamilyId when each
     * new lookup starts; submitFamilyJoin does nothing while it is null.
     */
    private var selectedFriend: ServerFriend? = null

    override fun getTrackFrom(): String {
        return ""
    }

    override fun getClassName(): String {
        return "JTFamilyJoinFamilySupportFragment"
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FamilyTracker.trackFamilyRequestPage(requireActivity())
    }

    /**
     * Becomes true only when the request-sent dialog is subscribed; onDestroy reports "ok" or
     * "fail" from it.
     */
    private var joinConfirmed = false
    /**
     * Reports the request result once, when the fragment itself is destroyed rather than its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        FamilyTracker.trackFamilyRequestResult(requireActivity(), if (joinConfirmed) "ok" else "fail")
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        requireActivity().showStatusBar()
        val destroyEvent = LifecycleEvent.DESTROY_VIEW
        // Every subscription here lasts until the view is destroyed. The letter field goes through
        // handleTextChange, and each digit field passes its own index to handleFieldInput.
        binding.etLetter.textChangeEvents()
            .doOnNext { handleTextChange(it) }
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        binding.etFirstNumber.textChangeEvents()
            .doOnNext { onFirstFieldChanged(it) }
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        binding.etSecondNumber.textChangeEvents()
            .doOnNext { onSecondFieldChanged(it) }
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        binding.etThirdNumber.textChangeEvents()
            .doOnNext { onThirdFieldChanged(it) }
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        // Only the second and third fields get focus listeners; when one of them gains focus,
        // focus is pulled back to the nearest earlier field that holds text.
        binding.etSecondNumber.setOnFocusChangeListener { v, hasFocus -> onFirstFocusChanged(v, hasFocus) }

        binding.etThirdNumber.setOnFocusChangeListener { v, hasFocus -> onLastFieldFocus(v, hasFocus) }

        ViewClickObservables.throttledClicks(binding.tvContinue)
            .doOnNext { onSubmitClicked(it) }
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        // The 300 ms debounce turns a burst of edits into one lookup, and switchMap drops a lookup
        // that is still running when a newer code arrives. buildJoinFlow turns its own errors into
        // false, so onErrorResumeWith only ends the stream for errors raised outside it.
        EventBus.toObservable(FamilyIdEvent::class.java)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.mainThread())
            .switchMap { buildJoinFlow(it) }
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(destroyEvent))
            .subscribe()

        // A family id passed as an argument is spread over the fields once. Removing it from the
        // bundle keeps it from being applied again when the view is recreated.
        val familyId = requireArguments().getString("arg_family_id")
        if (familyId != null) {
            val bundle = requireArguments()
            bundle.remove("arg_family_id")
            arguments = bundle
            // Only the first character can become the letter, and only if it is alphabetic; if it
            // is not, no field is filled.
            val alpha = Regex("[^a-zA-Z]").replace(familyId.firstOrNull()?.toString().orEmpty(), "")
            if (alpha.isNotEmpty()) {
                binding.etLetter.text.clear()
                binding.etLetter.text.append(alpha)
                // Non-digits after the letter are dropped, and the rest is cut into chunks of
                // three. For example, "A12-34567890" gives the letter A and the fields 123, 456
                // and 789; the tenth digit is ignored.
                val number = Regex("[^0-9]").replace(familyId.substring(1), "")
                if (number.isNotEmpty()) {
                    binding.etFirstNumber.text.append(number.substring(0, minOf(3, number.length)))
                }
                if (number.length > 3) {
                    binding.etSecondNumber.text.append(number.substring(3, minOf(6, number.length)))
                }
                if (number.length > 6) {
                    binding.etThirdNumber.text.append(number.substring(6, minOf(9, number.length)))
                }
            }
        }
        // Posted so it runs after the current pass, once the prefilled text is in place.
        focusEmptyField()
    }

    private fun handleTextChange(event: TextViewTextChangeEvent) {
        // 首字母
        onCodeTextChanged(event)
    }

    private fun onFirstFieldChanged(event: TextViewTextChangeEvent) {
        handleFieldInput(0, event)
    }

    private fun onFirstFocusChanged(view: View?, hasFocus: Boolean) {
        handleFieldFocus(1, hasFocus)
    }

    private fun onSecondFieldChanged(event: TextViewTextChangeEvent) {
        handleFieldInput(1, event)
    }

    private fun onThirdFieldChanged(event: TextViewTextChangeEvent) {
        handleFieldInput(2, event)
    }

    private fun onLastFieldFocus(view: View?, hasFocus: Boolean) {
        handleFieldFocus(2, hasFocus)
    }

    /**
     * Decides between a plain update and a redistribution. A plain update needs text of at most
     * three characters, and either exactly three characters or no later field with text, and no
     * shorter earlier field while this text is non-empty. In that case only the code is posted.
     * Anything else suppresses events and posts refocusAfterEdit. Example: typing 4 into the third
     * field while the second holds 12 takes the redistribution path, and the second field ends up
     * as 124.
     */
    private fun handleFieldInput(fieldIndex: Int, event: TextViewTextChangeEvent) {
        if (suppressTextEvents) return
        // This is the cursor position after the edit. It is zero when the field was emptied from
        // its start, for example when its only character is deleted.
        val total = event.start + event.count
        val hasEmptyBefore = hasEmptyBefore(fieldIndex)
        val isValid = hasEmptyBefore && event.text.isNotEmpty()
        if (!isValid && (event.text.length >= 3 || !hasFilledAfter(fieldIndex)) && event.text.length <= 3) {
            // An emptied field other than the first one hands focus back to the end of the
            // previous field.
            if (total == 0 && fieldIndex > 0) {
                // 删除
                binding.etFirstNumber.post {
                    moveFocusBack(fieldIndex)
                }
                EventBus.post(FamilyIdEvent(collectFamilyCode()))
            } else {
                EventBus.post(FamilyIdEvent(collectFamilyCode()))
            }
        } else {
            // Cleared again at the end of refocusAfterEdit.
            suppressTextEvents = true
            binding.etFirstNumber.post {
                refocusAfterEdit(event, total, fieldIndex, hasEmptyBefore)
            }
        }
    }

    /**
     * findLastFilledIndex walks back from this field to the nearest field with text, or to index
     * 0. If the focused field holds text, it keeps focus. Example: focusing the third field while
     * the second and third are empty moves focus to the first field, even when that field is empty
     * too.
     */
    private fun handleFieldFocus(emptyIndex: Int, hasFocus: Boolean) {
        if (!hasFocus) return
        val firstEmptyIndex = findLastFilledIndex(emptyIndex)
        if (firstEmptyIndex == emptyIndex) {
            return
        }
        binding.etLetter.post {
            moveFocusTo(emptyIndex, firstEmptyIndex)
        }
    }

    private fun focusEmptyField() {
        binding.etLetter.post {
            focusLastFilledField()
        }
    }

    /**
     * Focus goes to the end of the last digit field that holds text. If all digit fields are
     * empty, focus goes to the letter field when it is empty, and to the first digit field
     * otherwise.
     */
    private fun focusLastFilledField() {
        for (field in codeFields.reversedArray()) {
            if (field.text.isNotEmpty()) {
                field.requestFocus()
                field.setSelection(field.text.length)
                return
            }
        }
        if (binding.etLetter.text.isEmpty()) {
            binding.etLetter.requestFocus()
            binding.etLetter.setSelection(binding.etLetter.text.length)
        } else {
            codeFields[0].requestFocus()
            codeFields[0].setSelection(codeFields[0].text.length)
        }
    }

    private fun onSubmitClicked(v: View) {
        requireActivity().hideSystemBars()
        submitFamilyJoin()
    }

    /**
     * Keeps the letter field to a single letter. A deletion posts the code unchanged.
     */
    private fun onCodeTextChanged(event: TextViewTextChangeEvent) {
        if (suppressTextEvents) return
        if (event.count < event.before) {
            EventBus.post(FamilyIdEvent(collectFamilyCode()))
            return
        }
        // Text inserted after position 0 is cut back to the field's first character, which keeps
        // the letter already there. This branch posts no event.
        if (event.start > 0) {
            suppressTextEvents = true
            var keep = ""
            val firstChar = event.text.firstOrNull()
            if (firstChar != null) {
                keep = firstChar.toString()
            }
            binding.etLetter.post {
                binding.etLetter.text.clear()
                binding.etLetter.text.append(keep)
                suppressTextEvents = false
            }
        } else {
            var keep = ""
            // Text inserted at the start keeps only its first alphabetic character; for example,
            // pasting "7b" leaves "b". If there is none, the field is cleared. The code is posted
            // after the rewrite either way.
            val firstAlpha = event.text.replace(Regex("[^a-zA-Z]"), "").firstOrNull()
            if (firstAlpha != null) {
                keep = firstAlpha.toString()
            }
            if (keep.isEmpty()) {
                suppressTextEvents = true
                binding.etLetter.post {
                    binding.etLetter.text.clear()
                    suppressTextEvents = false
                    EventBus.post(FamilyIdEvent(collectFamilyCode()))
                }
            } else {
                suppressTextEvents = true
                binding.etLetter.post {
                    binding.etLetter.text.clear()
                    binding.etLetter.text.append(keep)
                    suppressTextEvents = false
                    EventBus.post(FamilyIdEvent(collectFamilyCode()))
                }
            }
        }
    }

    /**
     * Runs at the start of every lookup, so a friend found for an older code can never be
     * submitted for the code now shown.
     */
    private fun clearFamilyId(it: String) {
        binding.tvError.text = null
        binding.layoutCode.isSelected = false
        selectedFriend = null
        binding.tvContinue.isEnabled = false
    }

    /**
     * Only a code of exactly ten characters, one letter plus nine digits, goes on to the search. A
     * shorter code emits nothing, so the flow ends with no progress bar and the continue button
     * stays disabled.
     */
    private fun checkFamilyIdLength(it: String): Observable<String> {
        return if (it.length == 10) {
            Observable.just(it)
        } else {
            Observable.empty()
        }
    }

    private fun searchFamily(it: String): Observable<ServerFriend> {
        return FriendLookup.findFriendByFamilyId(it)
    }

    private fun onSearchStarted(it: String) {
        showProgress()
    }

    private fun checkFriendApplicable(it: ServerFriend) {
        // Your own account raises reason -107, which showApplyError turns into the
        // family_id_is_self text.
        if (it.isSelf()) {
            throw Exceptions.propagate(JTException(-107))
        }
        selectedFriend = it
    }

    /**
     * Hides the progress bar. Continue is enabled when the flow emits true, after a match, and
     * stays disabled when it emits false, after an error.
     */
    private fun applyLoadingState(it: Boolean) {
        setSendEnabled(it)
    }

    private fun onSendError(it: Throwable) {
        unlockInputs()
    }

    private fun showApplyError(it: Throwable) {
        // Reasons -109 and -106 share the invalid-id text, -107 gets the self text, and every
        // other reason gets network_error.
        val reason = (it as JTException).reason

        val str = when (reason) {
            -109 -> {
                getString(
                    R.string.family_id_invalid,
                    getString(R.string.family_product_name),
                )
            }
            -107 -> {
                getString(
                    R.string.family_id_is_self,
                    getString(R.string.family_product_name),
                )
            }
            -106 -> {
                getString(
                    R.string.family_id_invalid,
                    getString(R.string.family_product_name),
                )
            }
            else -> getString(R.string.network_error)
        }

        // For the invalid-id texts, each "##" in the string is covered by a VipBadgeSpan that
        // draws ic_family_tag with its natural bounds.
        if (reason == -109 || reason == -106) {
            val spannable = SpannableStringBuilder(str)
            val pattern = Pattern.compile("##")
            val matcher = pattern.matcher(str)
            // Each "##" placeholder is replaced by an icon
            while (matcher.find()) {
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_family_tag)
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                spannable.setSpan(
                    VipBadgeSpan(drawable),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            binding.tvError.text = spannable
        } else {
            binding.tvError.text = str
        }

        binding.layoutCode.isSelected = true
        // Clears the three digit fields after the error is shown; the letter field is kept.
        reset()
    }

    /**
     * Checks the network first, then fetches the relation type for the friend's uid. It emits true
     * when the friend already is, or has just become, a contact, and false after an invite is
     * sent.
     */
    private fun resolveFriendUid(serverFriend: ServerFriend): Observable<Boolean> {
        return Observable.just(serverFriend.getUid())
            .compose(NetworkTransformers.checkNetwork())
            .flatMap { queryUidInfo(it) }
            .flatMap { checkRelationBeforeJoin(serverFriend, it) }
    }

    private fun queryUidInfo(it: String): Observable<Int> {
        return BuddyRelationRx.checkBuddyRelation(it)
    }

    private fun checkRelationBeforeJoin(
        serverFriend: ServerFriend,
        relationType: Int
    ): Observable<Boolean> {
        return when (relationType) {
            // For relation 13, an existing friend passes at once; otherwise the person is added as
            // a contact, and requireOk turns a false result into an error.
            13 -> {
                if (serverFriend.isFriend()) {
                    Observable.just(true)
                } else {
                    FriendOps.addAsContact(
                        Person.fromServerFriend(serverFriend),
                        false,
                        "FriendStartChatting"
                    ).map { requireOk(it) }
                }
            }
            // Any relation other than 13 or 16 sends a buddy invite; checkApplyResult then decides
            // the result.
            16 -> Observable.just(true)
            else -> MessageSender.sendBuddyInvite(serverFriend, "", "Join Family", null)
                .map { checkApplyResult(it) }
        }
    }

    private fun requireOk(it: Boolean): Boolean {
        if (!it) throw Exceptions.propagate(JTException())
        return true
    }

    /**
     * A non-ZOK code becomes an error that carries that code. A successful invite yields false,
     * which skips the apply message and selects the invite-sent text in showApplyConfirm.
     */
    private fun checkApplyResult(it: Int): Boolean {
        if (it != MtcConstants.ZOK) throw Exceptions.propagate(JTException(it))
        return false
    }

    private fun enableInputsOnResult(it: Boolean) {
        unlockInputs()
    }

    private fun sendFamilyApplyMessage(it: Boolean) {
        // Runs only on true. It sends a FamilyApply call log entry to the selected friend with the
        // apply message.
        if (it) {
            val friend = selectedFriend!!
            MessageSender.sendAndFinish(
                CallLog.createFromPerson(
                    Person.fromServerFriend(friend), "FamilyApply",
                    getString(
                        R.string.family_apply_message,
                        getString(R.string.family_label)
                    )
                )
            )
        }
    }

    /**
     * A dialog that cannot be cancelled. Subscribing to it sets joinConfirmed, and its result
     * leaves the screen through exitJoinFlow. The flag chooses the text: true means apply sent and
     * false means invite sent.
     */
    private fun showApplyConfirm(it: Boolean) = ConfirmDialog.Builder(this)
        .setTitle(getString(R.string.family_request_sent_title))
        .setMessage(
            getString(
                if (it) {
                    R.string.family_apply_sent
                } else {
                    R.string.family_invite_sent
                }
            )
        )
        .setConfirmText(getString(R.string.ok))
        .setCancelable(false)
        .build()
        .observe()
        .doOnNext { finishOnSuccess(it) }
        .doOnSubscribe { markJoinConfirmed(it) }

    private fun finishOnSuccess(it: Boolean) {
        exitJoinFlow()
    }

    private fun lockInputsOnSubscribe(it: Disposable) {
        lockInputs()
    }

    private fun markJoinConfirmed(it: Disposable) {
        joinConfirmed = true
    }

    /**
     * Shows local rejections. The digit fields are cleared as soon as the dialog is subscribed,
     * not when it is dismissed.
     */
    private fun showJoinDialog(str: String) {
        ConfirmDialog.Builder(this)
            .setTitle(getString(R.string.family_join_title))
            .setMessage(str)
            .setConfirmText(getString(R.string.ok))
            .build()
            .observe()
            .doOnSubscribe { refreshAfterEvent(it) }
            .subscribe()
    }

    private fun refreshAfterEvent(it: Disposable) {
        reset()
    }

    private fun showProgress() {
        binding.pbLoading.visibility = View.VISIBLE
        binding.tvContinue.isEnabled = false
    }

    /**
     * Disables all four inputs and puts the button into its loading state; onBackPressedSupport
     * reads that state to block the back action.
     */
    private fun lockInputs() {
        binding.etLetter.isEnabled = false
        binding.etFirstNumber.isEnabled = false
        binding.etSecondNumber.isEnabled = false
        binding.etThirdNumber.isEnabled = false
        binding.tvContinue.startLoading()
    }

    private fun setSendEnabled(isEnabled: Boolean) {
        binding.pbLoading.visibility = View.GONE
        binding.tvContinue.isEnabled = isEnabled
    }

    private fun unlockInputs() {
        binding.etLetter.isEnabled = true
        binding.etFirstNumber.isEnabled = true
        binding.etSecondNumber.isEnabled = true
        binding.etThirdNumber.isEnabled = true
        binding.tvContinue.stopLoading()
    }

    /**
     * Steps run in order: clear the old state, check the length, show progress, search, reject
     * your own account and store the match, then emit true. Any error is shown and turned into
     * false, so the outer EventBus stream keeps running. applyLoadingState then enables continue
     * to match the result.
     */
    private fun buildJoinFlow(event: FamilyIdEvent): Observable<Boolean> {
        val familyEvent = event.familyId
        return Observable.just(familyEvent)
            .doOnNext { clearFamilyId(it) }
            .flatMap { checkFamilyIdLength(it) }
            .doOnNext { onSearchStarted(it) }
            .flatMap { searchFamily(it) }
            .doOnNext { checkFriendApplicable(it) }
            .map { true }
            .doOnError { showApplyError(it) }
            .onErrorReturnItem(false)
            .doOnNext { applyLoadingState(it) }
    }

    private fun buildJoinErrorDialog(it: Throwable): Observable<Boolean> {
        // Uses -199 when the error is not a JTException; the code is shown only while the network
        // is available.
        val reason = (it as? JTException)?.reason ?: -199
        val message = if (MtcDelegate.isNetAvailable()) {
            getString(R.string.request_failed) + " (code:$reason)"
        } else {
            getString(R.string.network_error)
        }
        return ConfirmDialog.Builder(this)
            .setTitle(getString(R.string.family_join_failed))
            .setMessage(message)
            .setConfirmText(getString(R.string.ok))
            .build()
            .observe()
    }

    /**
     * Does nothing until an earlier lookup has set selectedFriend.
     */
    private fun submitFamilyJoin() {
        val friend = selectedFriend ?: return
        // A friend whose package name contains "kids" is rejected with a dialog.
        if (friend.getPackageName()?.contains("kids") == true) {
            showJoinDialog(getString(R.string.family_kids_account_unsupported, getString(R.string.family_product_name)))
            return
        }

        if (friend.isBlacklist()) {
            showJoinDialog(getString(R.string.family_friend_blocked, FriendNames.getRemarkOrName(friend)))
            return
        }

        // is your current family
        val groups = GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm())
        var containGroup: ServerGroup? = null
        for (group in groups) {
            val admin = group.findAdmin()
            if (admin?.uid == friend.getUid()) {
                containGroup = group
                break
            }
        }
        if (containGroup != null) {
            showJoinDialog(getString(R.string.family_already_joined))
            return
        }

        // ready to join
        Observable.just(friend)
            .flatMap { resolveFriendUid(it) }
            .doOnNext { enableInputsOnResult(it) }
            .doOnNext { sendFamilyApplyMessage(it) }
            .flatMap { showApplyConfirm(it) }
            .doOnError { onSendError(it) }
            .onErrorResumeNext { buildJoinErrorDialog(it) }
            .doOnSubscribe { lockInputsOnSubscribe(it) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Recursive. It returns 0 when this field and all earlier ones are empty, whether or not field
     * 0 holds text.
     */
    private fun findLastFilledIndex(fieldIndex: Int): Int {
        if (fieldIndex == 0) return 0
        return if (codeFields[fieldIndex].text.isEmpty()) {
            findLastFilledIndex(fieldIndex - 1)
        } else {
            fieldIndex
        }
    }

    private fun moveFocusTo(fromIndex: Int, toIndex: Int) {
        codeFields[fromIndex].clearFocus()
        codeFields[toIndex].requestFocus()
        codeFields[toIndex].setSelection(codeFields[toIndex].text.length)
    }

    private fun collectFamilyCode(): String {
        // Each part is trimmed; with every field full the result is ten characters long.
        val first = binding.etLetter.text.trim()
        val second = binding.etFirstNumber.text.trim()
        val third = binding.etSecondNumber.text.trim()
        val fourth = binding.etThirdNumber.text.trim()
        return "$first$second$third$fourth"
    }

    /**
     * Where the flow goes depends on the host: the sign-up activity moves on through
     * startFromSupportFragment, the join-family activity finishes, and any other host pops this
     * fragment.
     */
    private fun exitJoinFlow() {
        if (activity is JTSignUpSupportActivity) {
            JTSignUpSupportActivity.startFromSupportFragment(this)
        } else if (activity is JTFamilyJoinFamilySupportActivity) {
            activity?.finish()
        } else {
            pop()
        }
    }

    private fun refocusAfterEdit(
        event: TextViewTextChangeEvent,
        total: Int,
        fieldIndex: Int,
        hasEmptyBefore: Boolean
    ) {
        // Redistribute the digits three per field, starting at the first field that is not full
        val sb = StringBuilder()
            .append(binding.etFirstNumber.text)
            .append(binding.etSecondNumber.text)
            .append(binding.etThirdNumber.text)
        var isUse = false
        for (i in 0..2) {
            if (!isUse && codeFields[i].text.length == 3) continue
            codeFields[i].text.clear()
            val start = i * 3
            if (sb.length > start) {
                val end = minOf(start + 3, sb.length)
                codeFields[i].text.append(sb.substring(start, end))
            }
            isUse = true
        }

        var notify = true
        // By default the cursor goes to position 3 of the last field.
        var cursor = 2
        var index = 3
        // 删除
        if (event.count < event.before) {
            // If a later field was emptied from its start, focus moves to the end of the previous
            // field; after any other deletion the cursor stays at total.
            if (total == 0 && fieldIndex > 0) {
                codeFields[fieldIndex].clearFocus()
                codeFields[fieldIndex - 1].requestFocus()
                codeFields[fieldIndex - 1].setSelection(codeFields[fieldIndex - 1].text.length)
            } else {
                LogUtil.debug(
                    className,
                    "reset selection after deleted, index:$fieldIndex, event:(${event.text}, ${event.start}-${event.before}-${event.count}), numbers:(${codeFields[0]}, ${codeFields[1]}, ${codeFields[2]})"
                )
                codeFields[fieldIndex].setSelection(total)
            }
        } else if (hasEmptyBefore) {
            // An earlier field was short, so focus goes to the last field that holds text.
            focusEmptyField()
        } else {
            if (total <= 3) {
                codeFields[fieldIndex].setSelection(total)
            } else {
                if (fieldIndex < 2) {
                    // Move the cursor to the field where the typed text ends
                    val count = (total - 3) / 3
                    val offset = fieldIndex + count
                    if (offset < 2) {
                        if (total - count * 3 > 0) {
                            cursor = offset + 1
                            index = total - (count + 1) * 3
                        } else {
                            cursor = offset
                        }
                    }
                    codeFields[fieldIndex].clearFocus()
                    codeFields[cursor].requestFocus()
                    codeFields[cursor].setSelection(index)
                } else {
                    // Overflow typed into the third field past position 2 does not post an event.
                    if (event.start > 2) {
                        notify = false
                    }
                }
            }
        }
        // Cleared before posting, so the next user edit is handled again.
        suppressTextEvents = false
        if (notify) {
            EventBus.post(FamilyIdEvent(collectFamilyCode()))
        }
    }

    private fun moveFocusBack(fieldIndex: Int) {
        codeFields[fieldIndex].clearFocus()
        codeFields[fieldIndex - 1].requestFocus()
        codeFields[fieldIndex - 1].setSelection(codeFields[fieldIndex - 1].text.length)
    }

    /**
     * True if any later field holds text; always false for the last field.
     */
    private fun hasFilledAfter(fieldIndex: Int): Boolean {
        if (fieldIndex == 2) return false
        if (codeFields[fieldIndex + 1].text.isNotEmpty()) return true
        return hasFilledAfter(fieldIndex + 1)
    }

    /**
     * True if any earlier field has fewer than three characters; always false for the first field.
     */
    private fun hasEmptyBefore(fieldIndex: Int): Boolean {
        if (fieldIndex == 0) return false
        if (codeFields[fieldIndex - 1].text.length < 3) return true
        return hasEmptyBefore(fieldIndex - 1)
    }

    override fun onBackPressedSupport(): Boolean {
        requireActivity().hideSystemBars()
        // The back press is consumed while the button is loading, so the screen cannot be left
        // during a request.
        return binding.tvContinue.isLoading || super.onBackPressedSupport()
    }

    private fun reset() {
        // Suppressing events around the clear keeps it from posting lookups. The letter field is
        // left as it is, and continue is disabled.
        suppressTextEvents = true
        codeFields.forEach { editText ->
            editText.text.clear()
        }
        codeFields[0].requestFocus()
        suppressTextEvents = false
        binding.tvContinue.isEnabled = false
    }

}
