/*
 * Runs one delayed system-message job enqueued by JTSystemInfoHelper and stores the message as an
 * incoming chat message if the conditions captured at enqueue time still hold. createWork wraps
 * the send in a one-item stream, so any exception becomes a logged failure that also cancels every
 * other pending job with the same tag. sendSystemInfoMessage checks the input and account state,
 * records the delivery, then writes through saveSystemInfoMessage inside a Realm transaction.
 */
package com.zenrimex.cyvabex.im

import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import account.store.AppSettings
import app.analytics.events.DiscountTracker
import app.errors.ErrorCodeException
import json.JsonParser
import app.message.IncomingMessageHandler
import app.message.MainRealmHolder
import jd.TimestampSync
import app.util2.LogUtil
import com.zenrimex.cyvabex.bean.ImSystemInfo
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.realm.Realm
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.Exceptions

internal class JTSystemInfoPlanMessageWorker(appContext: Context, workerParameters: WorkerParameters) :
    RxWorker(appContext, workerParameters) {

    override fun createWork(): Single<Result> {
        // The boolean value is ignored, because the single item only drives doOnNext.
        // onErrorReturnItem turns any thrown check into Result.failure, so WorkManager does not
        // retry the job.
        return Observable.just(false)
            .doOnNext { sendSystemInfoMessage(this) }
            .map(this::toSuccessResult)
            .doOnError { e: Throwable -> onSendError(this, e) }
            .onErrorReturnItem(Result.failure())
            .singleOrError()
    }

    private fun toSuccessResult(t: Boolean): Result = Result.success()

    /**
     * One failing job cancels all pending system-info jobs, including those of other campaigns.
     */
    private fun onSendError(w: JTSystemInfoPlanMessageWorker, e: Throwable) {
        LogUtil.error("JTSystemInfoHelper", "system info message send error:$e")
        JTSystemInfoHelper.cancelSystemInfoMessages(w.getApplicationContext())
    }

    private fun sendSystemInfoMessage(w: JTSystemInfoPlanMessageWorker) {
        val json = w.inputData.getString("arg_system_info_message_im_info_json")
        val imInfo = if (json == null) null else JsonParser.fromJson(json, ImSystemInfo::class.java)
        if (imInfo == null) {
            throw Exceptions.propagate(ErrorCodeException("inputData json invalid:${w.inputData.getString("arg_system_info_message_im_info_json")}"))
        }

        // Each check throws so that the stream errors. The checks run in this order: valid message
        // JSON, a logged-in account, the same user ID as at enqueue, VIP types still matching, and
        // an activity ID present.
        val accountId: String = AppSettings.getLoggedUser()
        if (accountId.isEmpty()) {
            throw Exceptions.propagate(ErrorCodeException("not login, imdnId:${imInfo.getMtcImParametersKey().mtcImImdnIdKey}"))
        }

        if (w.inputData.getString("arg_system_info_message_self_uid") != JTProfileManager.getInstance().getUserId()) {
            throw Exceptions.propagate(ErrorCodeException("login uid changed:${w.inputData.getString("arg_system_info_message_self_uid")} -> ${JTProfileManager.getInstance().getUserId()}, imdnId:${imInfo.getMtcImParametersKey().mtcImImdnIdKey}"))
        }

        val inputInVipTypes = w.inputData.getStringArray("arg_system_info_in_vip_types")
        // An empty array means the campaign was enqueued without a VIP restriction.
        if (inputInVipTypes != null && inputInVipTypes.isNotEmpty()) {
            if (JTSystemInfoHelper.checkInVipTypes(inputInVipTypes.toList()) == false) {
                throw Exceptions.propagate(ErrorCodeException("inputData inVipType check fail, imdnId:${imInfo.getMtcImParametersKey().mtcImImdnIdKey}"))
            }
        }
        val activityId = w.inputData.getString("arg_system_info_message_activity_id")
        if (activityId == null) {
            throw Exceptions.propagate(ErrorCodeException("inputData no activityId, imdnId:${imInfo.getMtcImParametersKey().mtcImImdnIdKey}"))
        }
        // Tracking and the sent count are updated before the message is written.
        DiscountTracker.trackDiscountReceive(activityId)
        JTProfileManager.getInstance().incrementActivitySentCount(activityId)

        MainRealmHolder.newThreadRealm().use { realm ->
            realm.executeTransaction { realm1: Realm? -> saveSystemInfoMessage(imInfo, realm1) }
        }
        LogUtil.debug("JTSystemInfoHelper", "system info message sent, imdnId:${imInfo.getMtcImParametersKey().mtcImImdnIdKey}")
    }

    private fun saveSystemInfoMessage(imInfo: ImSystemInfo, realm: Realm?) {
        // A missing sender falls back to "0_1" and missing content to an empty string. The stored
        // time is the server time at delivery, and the parameter JSON is null when buildRoLink
        // cannot parse the parameters.
        val senderId = imInfo.getMtcImParametersKey().mtcImSenderUidKey ?: "0_1"
        val senderName = imInfo.getMtcImParametersKey().mtcImDisplayNameKey
        val content = imInfo.getMtcImInfoContentKey() ?: ""
        val imdnId = imInfo.getMtcImParametersKey().mtcImImdnIdKey
        val imParameterJson = JTSystemInfoHelper.buildRoLink(imInfo)?.let { JsonParser.toJson(it) }
        IncomingMessageHandler.insertMessage(
            realm,
            senderId,
            null,
            senderName,
            senderId,
            senderName,
            content,
            TimestampSync.getServerTime2(),
            -1,
            imdnId,
            false,
            imInfo.getMtcImInfoTypeKey(),
            imParameterJson
        )
    }
}
