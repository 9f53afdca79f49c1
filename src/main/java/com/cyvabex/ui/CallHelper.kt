/*
 * Gathers the app's entry points for starting calls and reading call state on the companion
 * object, so Java callers reach them through the companion or INSTANCE fields. Each call-starting
 * path (one-to-one, conference or outgoing phone call) first runs checkCallBusy. That check either
 * reopens the running session for the same peer or shows a busy message. Only after it passes does
 * the path stop the talkie and hand off to CallController, ConfManager or OutCallActivity. The
 * fragment path asks for audio or video permission before it reaches startVoiceCall, and the
 * remaining methods wrap system intents, the missed-call query and state labels.
 */
package com.cyvabex.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import app.group.CallController
import app.group.ConfManager
import app.calllog2.CallLogManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.OutCallActivity
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.session.SessionActivity
import com.zenrimex.cyvabex.talkie.TalkieHelper
import com.cyvabex.cloud.lemon.MtcCallExt
import com.cyvabex.cloud.lemon.MtcConstants
import io.reactivex.rxjava3.core.Observable
import android.Manifest
import com.zenrimex.cyvabex.db.ServerMember
import app.res.StringIds
import app.ui.helpers.copyToClipboard
import app.util2.IntentUtils2
import app.util2.LogUtil
import app.util2.MessageUtils
import util.PermissionHelper

abstract class CallHelper {

    companion object {

        /** The helper under the names its Java callers read. */
        @JvmField
        val companion: Companion = this

        /**
         * Points at the same companion object as the companion field above.
         */
        @JvmField
        val INSTANCE: Companion = this

        /**
         * 拨打电话
         */
        fun dialPhone(context: Context, phone: String): Boolean {
            // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
            // call permission is needed; the result is whatever startActivitySafely reports.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
            return IntentUtils2.startActivitySafely(context, intent)
        }

        /** Opens the SMS app with a new message that holds the text. */
        fun openSms(context: Context, text: String): Boolean {
            // The smsto URI names no recipient, so the user picks one while the body arrives
            // through the sms_body extra.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text)
            return IntentUtils2.startActivitySafely(context, intent)
        }

        /**
         * 呼叫
         */
        fun startVoiceCall(context: Context, person: Person, isVideo: Boolean, scenario: String): Boolean {
            // A busy check that matched this peer has already reopened the running session, yet
            // the method still returns false because no new call was started.
            if (checkCallBusy(context, person.uid)) {
                return false
            }

            // The talkie is stopped before the call starts, so the two never run together.
            TalkieHelper.stopTalkie()
            CallController.getInstance().startCall(context, person, isVideo, scenario)
            return true
        }

        /**
         * 群呼
         */
        fun startCallWithList(context: Context, conversation: Person?, withVideo: Boolean, persons: MutableList<Person>?): Boolean {
            // No groupCall argument is passed, so startConferenceCall's default decides it from
            // the size of persons.
            return startConferenceCall(context, conversation, withVideo, persons)
        }

        /**
         * groupCall defaults to true only above 16 persons: 17 persons gives true, 16 gives false,
         * and null persons gives false.
         */
        fun startConferenceCall(context: Context, conversation: Person?, withVideo: Boolean, persons: MutableList<Person>?, groupCall: Boolean = if (persons == null) false else persons!!.size > 16,
                                shareLink: String? = null, shareLinkPerson: Person? = null): Boolean {
            // With a null conversation the uid is null, so a busy state can only show an error and
            // never resumes a session.
            if (checkCallBusy(context, conversation?.uid)) {
                return false
            }

            TalkieHelper.stopTalkie()
            ConfManager.getInstance().createConf(withVideo, conversation?.uid, conversation?.displayName, persons, groupCall, shareLink, shareLinkPerson)
            return true
        }

        /**
         * Uses startOutCall's defaults, so fromPage is "others" and suffix falls back to the phone
         * type.
         */
        fun startCallFrom(context: Context, person: Person, from: String) {
            startOutCall(context, person, from)
        }

        fun startCallFromPage(context: Context, person: Person, from: String, fromPage: String, suffix: String?) {
            startOutCall(context, person, from, fromPage, suffix)
        }

        /**
         * checkCallBusy gets no uid here, so any running call or conference blocks the outgoing
         * call with a message instead of being resumed.
         */
        fun startOutCall(context: Context, person: Person, from: String, fromPage: String = "others", suffix: String? = null, fromPhone: String = "") {
            if (checkCallBusy(context)) {
                return
            }

            TalkieHelper.stopTalkie()
            // A null suffix is replaced by ProHelper's from-phone type.
            OutCallActivity.start(context, person, from, fromPage, suffix ?: ProHelper.getInstance().getFromPhoneType(), fromPhone)
        }

        fun call(fragment: Fragment, person: Person, isVideoCall: Boolean, scenario: String) {
            // The flag picks the video or the audio permission request; a denied result is
            // filtered out, so nothing happens and no call starts, and startVoiceCall's boolean is
            // dropped.
            Observable.just(isVideoCall)
                    .flatMap { if (it) PermissionHelper.requestVideoCallPermission(fragment) else PermissionHelper.requestAudioCallPermission(fragment) }
                    .filter { it.granted }
                    .doOnNext {
                        val context = fragment.requireContext()
                        startVoiceCall(context, person, isVideoCall, scenario)
                    }
                    .subscribe()
        }

        /**
         * 通话中判断是否可以发起呼叫
         *
         * @return 返回true，不能呼叫
         */
        fun checkCallBusy(context: Context, uid: String? = null): Boolean {
            // The checks run in a fixed order: one-to-one call, then conference, then a live
            // OutCallActivity; the first that matches decides the result.
            if (CallController.getInstance().isInCall(true)) {
                if (uid != null) {
                    val call = CallController.getInstance().getCurrentCall()
                    // Resuming applies only when the requested uid equals the current call's
                    // friend; any other uid falls through to the busy message.
                    if (uid == call.friend.uid) {
                        // 继续通话
                        SessionActivity.start(context, call)
                        return true
                    }
                }
                MessageUtils.showErrorMessage(StringIds.call_busy_in_call)
                return true
            }

            if (ConfManager.getInstance().hasOtherConf(true)) {
                val conf = ConfManager.getInstance().getCurrentConf()
                if (uid != null && uid == conf.uid) {
                    // 继续通话
                    SessionActivity.start(context, conf)
                    return true
                }

                // A conference whose uid isn't special reports a group call; a special one reports
                // a video or a voice call by its isVideo flag.
                MessageUtils.showErrorMessage(if (!conf.isSpecialUid) StringIds.call_busy_in_group_call else if (conf.isVideo) StringIds.call_busy_in_video_call else StringIds.call_busy_in_voice_call)
                return true
            }

            // 没有正在通话 但有OutCallActivity
            if (OutCallActivity.isActive()) {
                // This covers an outgoing phone call screen that is open before any call or
                // conference exists.
                MessageUtils.showErrorMessage(StringIds.call_busy_in_call)
                return true
            }

            return false
        }

        /** A missed call that the SDK reports (MtcCallMissedNotification) goes into the call log. */
        fun onCallMissed(info: String) {
            CallLogManager.handleMissedCall(info)
        }

        fun refreshCalls() {
            // Asks the SDK to query missed calls; the ZOK result is only logged, and the method
            // returns nothing.
            if (MtcCallExt.Mtc_CallQueryMissed() == MtcConstants.ZOK) {
                LogUtil.debug("Mtc_CallQueryMissed", "FetchMissedCall invoke ok")
            } else {
                LogUtil.error("Mtc_CallQueryMissed", "FetchMissedCall invoke fail")
            }
        }

        fun getStateText(context: Context, state: Int, incoming: Boolean, hasReason: Boolean): String {
            // States 0, 11 and 12 share the idle label, and 3 and 4 share the ringing label; 8, 10
            // and any unlisted value give an empty string.
            return when (state) {
                0, 11, 12 -> context.getString(StringIds.call_status_idle)

                // hasReason outranks direction, so the reason text wins even for incoming calls.
                1 -> if (hasReason) context.getString(StringIds.call_status_dialing_reason)
                else if (incoming) context.getString(StringIds.call_status_incoming) else context.getString(StringIds.call_status_outgoing)

                2 -> context.getString(StringIds.call_status_in_progress)

                3, 4 -> context.getString(StringIds.call_status_ringing)

                5 -> context.getString(StringIds.call_status_terminated)

                6 -> context.getString(StringIds.call_status_on_hold)

                7 -> context.getString(StringIds.call_status_quality_issue)

                9 -> context.getString(StringIds.call_status_offline)

                else -> ""
            }
        }

        /** A voice or video call to person, from a screen that holds no fragment. */
        fun startCall(context: Context, person: Person, isVideo: Boolean, scenario: String): Boolean =
            startVoiceCall(context, person, isVideo, scenario)

        /** A voice or video call to person once the fragment has the permissions it needs. */
        fun startCall(fragment: Fragment, person: Person, isVideo: Boolean, scenario: String) =
            call(fragment, person, isVideo, scenario)

        /** A call to person's phone number. */
        @JvmOverloads
        fun startCall(context: Context, person: Person, from: String, fromPage: String = "others", suffix: String? = null, fromPhone: String = "") =
            startOutCall(context, person, from, fromPage, suffix, fromPhone)

        /**
         * Opens the dialer only, like dialPhone, and returns its result.
         */
        fun callPhoneNumber(context: Context, phone: String) = dialPhone(context, phone)

        /** true when a call can't use the microphone, so it may not start (as [checkCallBusy]). */
        fun checkCallPermission(context: Context): Boolean =
            !PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)

        /** true when a call is in progress, so no other may start; see [checkCallBusy]. */
        fun isAvailable(context: Context, uid: String?): Boolean = checkCallBusy(context, uid)

        /** A group call to the group's members. */
        fun startGroupCall(context: Context, conversation: Person?, withVideo: Boolean, members: List<ServerMember>?): Boolean =
            startConferenceCall(context, conversation, withVideo, members?.map { Person.fromServerMember(it) }?.toMutableList())

        fun copyText(info: String) {
            // Uses the application context, so no screen context is needed.
            info.copyToClipboard(JTApp.context)
        }
    }
}
