/*
 * Shows a form for sending a friend request to the Person passed in the launch intent, with an
 * editable name field and a prefilled request message. A throttled tap on the send button copies
 * the form into a ServerFriend, checks the network, sends the invite and routes the returned code
 * to one of three outcomes. Codes ZOK and 2020 report -3 and close, 2025 updates the friend
 * record, posts a system message, reports 1 and closes, and any other code shows an error dialog
 * and reports -1. The button's loading state spans the whole chain and also blocks Back.
 */
package com.zenrimex.cyvabex.ui.friends

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.IntentCompat
import app.databinding.FormBinding
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.group.MessageSender
import app.message.MainRealmHolder
import res.R
import app.util2.KeyboardUtil
import app.util2.MessageUtils
import app.util2.StringUtil
import account.NetworkTransformers
import account.ViewClickObservables
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.utils.DialogUtils
import com.cyvabex.cloud.lemon.MtcConstants
import io.reactivex.rxjava3.core.Observable

class SendFriendRequestActivity : BaseActivityKt<FormBinding>() {

    companion object {

        /**
         * The person is stored under "arg_person", the key the lazy person property reads back;
         * starting the activity without it makes the first access throw.
         */
        fun createIntent(context: Context, person: Person): Intent {
            return Intent(context, SendFriendRequestActivity::class.java).putExtra("arg_person", person)
        }
    }

    val person: Person by lazy {
        IntentCompat.getParcelableExtra(intent, "arg_person", Person::class.java)!!
    }
    var from: String? = null
    var groupName: String? = null
    var groupMemberName: String? = null

    override fun getLogTag(): String = "SendFriendRequestActivity"

    override fun getLayoutId(): Int = R.layout.form

    override fun getTitleText(): String {
        return ""
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        // These casts throw if userInfo holds a non-String value under these keys.
        from = person.userInfo["arg_from"] as String?
        groupName = person.userInfo["arg_group_name"] as String?
        groupMemberName = person.userInfo["arg_group_member_name"] as String?

        binding.title = person.groupName ?: person.displayName
        // When from is "Group", the group template is used, and both group fields must then be
        // non-null or the !! throws.
        binding.secondInput.apply {
            setText(
                if ("Group" == from) {
                    getString(
                        R.string.friend_request_content_group,
                        groupMemberName!!, groupName!!
                    )
                } else {
                    getString(
                        R.string.friend_request_content,
                        JTProfileManager.getInstance().nickName
                    )
                }
            )
            // Places the caret after the prefilled text so the user can append to it.
            setSelection(length())
        }

        // Throttling stops rapid taps from starting overlapping sends, and the subscription is
        // dropped when the activity is destroyed.
        ViewClickObservables.throttledClicks(binding.pbSend)
            .doOnNext {
                sendFriendRequest()
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
            .subscribe()
    }

    override fun onBackPressed() {
        // Back is ignored while the request is being sent
        if (!binding.pbSend.isLoading) {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a finishing activity hides the keyboard, so an ordinary pause leaves it as it was.
        if (isFinishing) {
            KeyboardUtil.hideKeyboard(this)
        }
    }

    override fun getTrackFrom() = "friendRequest"

    fun sendFriendRequest() {
        // Any error becomes false, so the subscriber never receives onError; doFinally stops the
        // loading state on completion, error or disposal alike.
        Observable.just(person.toServerFriend())
            .doOnNext { applyFriendInput(this@SendFriendRequestActivity, it) }
            .flatMap { buildSendFlow(this@SendFriendRequestActivity, it) }
            .onErrorReturnItem(false)
            .doOnSubscribe { binding.pbSend.startLoading() }
            .doFinally { binding.pbSend.stopLoading() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
            .subscribe()
    }

    private fun buildSendFlow(
        activity: SendFriendRequestActivity,
        serverFriend: ServerFriend
    ): Observable<Boolean> {
        // The network check runs before the invite is sent; the invite's result code then drives
        // handleRequestResult.
        return Observable.just(serverFriend)
            .compose(NetworkTransformers.checkNetwork())
            .flatMap { createSendRequest(serverFriend, activity, it) }
            .flatMap { handleRequestResult(serverFriend, activity, it) }
    }

    private fun applyFriendInput(activity: SendFriendRequestActivity, friend: ServerFriend) {
        var newFriendName = activity.binding.firstInput.text.toString()
        // An empty name falls back to the field's hint, and the display name is the toneless
        // pinyin of whichever was chosen.
        if (newFriendName.isEmpty()) {
            newFriendName = activity.binding.firstInput.hint.toString()
        }
        friend.name = newFriendName
        friend.displayName = StringUtil.toPinyinNoTone(friend.name)
    }

    private fun createSendRequest(
        friend: ServerFriend,
        activity: SendFriendRequestActivity,
        it: ServerFriend
    ) = MessageSender.sendBuddyInvite(friend, activity.binding.secondInput.text.toString(), activity.from, activity.groupName)

    private fun resolveFriendRequest(
        friend: ServerFriend,
        activity: SendFriendRequestActivity,
        it: ServerFriend
    ): Observable<ServerFriend> {
        // A friend not yet at relation type 13 is set to 13 and passed to checkFriendAndFetch, and
        // the same object is emitted.
        if (friend.relationType != 13) {
            friend.relationType = 13
            return MessageSender.checkFriendAndFetch(friend)
                .map { friend }
        } else {
            // Otherwise the local record is found or created in the main realm and copied out, so
            // later edits act on an unmanaged copy.
            val localContact = MainRealmHolder.obtainMainRealm().copyFromRealm(
                FriendOps.findOrCreateFriend(
                    MainRealmHolder.obtainMainRealm(),
                    activity.person
                )
            ) as ServerFriend
            // A matching name needs no update; a different one is written to the copy along with
            // its pinyin before fetching.
            return if (localContact.name == friend.name) {
                Observable.just(localContact)
            } else {
                localContact.name = friend.name
                localContact.displayName = StringUtil.toPinyinNoTone(friend.name)
                MessageSender.checkFriendAndFetch(localContact)
                    .map { localContact }
            }
        }
    }

    private fun handleRequestResult(
        friend: ServerFriend,
        activity: SendFriendRequestActivity,
        requestResult: Int
    ): Observable<Boolean> {
        // Both codes count as sent: a success tip, result code -3, then the activity closes.
        if (requestResult == MtcConstants.ZOK
            || requestResult == 2020
        ) {
            return Observable.just(true)
                .doOnNext {
                    MessageUtils.showMessage(R.string.friend_request_sent, R.drawable.ic_tip_success)
                }
                .doOnNext { activity.setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", -3)) }
                .doOnNext { activity.finish() }
        } else if (requestResult == 2025) {
            // Code 2025 resolves the friend, sends "FriendStartChatting" as a system message,
            // shows the prompt with the display name, reports 1, closes and emits true.
            return Observable.just(friend)
                .flatMap { resolveFriendRequest(friend, activity, it) }
                .map { Person.fromServerFriend(it) }
                .doOnNext {
                    MessageSender.sendSystemMessage(it, "FriendStartChatting")
                    MessageUtils.showMessage(activity.getString(R.string.JTEZFriendAddFriendPrompt, it.displayName), R.drawable.ic_tip_success)
                }
                .doOnNext { activity.setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", 1)) }
                .doOnNext { activity.finish() }
                .map { true }
        } else {
            // The error dialog appears on subscription, before false is emitted; the activity
            // stays open with result -1 set.
            return Observable.just(false)
                .doOnNext { activity.setResult(Activity.RESULT_OK, Intent().putExtra("arg_result_code", -1)) }
                .doOnSubscribe { DialogUtils.showErrorDialog(activity, requestResult, true, FriendNames.getName(friend)) }
        }
    }
}
