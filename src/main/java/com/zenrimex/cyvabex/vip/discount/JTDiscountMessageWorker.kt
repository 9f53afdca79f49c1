/*
 * Runs as a one-shot WorkManager job that posts a discount message into the user's message log,
 * then reports success or failure. createWork first checks eligibility, then sends the message. If
 * either step throws, onSendError cancels the scheduled discount messages and the job returns
 * failure. The message index, start time and owner uid come from the work's input data.
 */
package com.zenrimex.cyvabex.vip.discount

import account.store.AppSettings
import app.analytics.events.DiscountTracker
import android.content.Context
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.zenrimex.cyvabex.profile.JTProfileManager
import app.discount.DiscountReminder
import errors.ErrorPropagator as ErrorUtils
import app.errors.ErrorCodeException
import io.reactivex.Observable
import io.reactivex.Single
import io.realm.Realm
import java.util.UUID
import json.JsonParser
import app.message.IncomingMessageHandler
import app.message.MainRealmHolder
import app.res.StringIds
import jd.TimestampSync
import app.util2.LogUtil
import app.vip.VipGate

/**
 * 发送discount消息
 */
class JTDiscountMessageWorker(appContext: Context, workerParameters: WorkerParameters) : RxWorker(appContext, workerParameters) {

    override fun createWork(): Single<Result> {
        // The false value only starts the chain. An exception from either doOnNext step skips the
        // map, runs onSendError, and becomes Result.failure(). The chain emits exactly one item,
        // so singleOrError succeeds.
        return Observable.just(false)
                .doOnNext { checkEligibility() }
                .doOnNext { sendDiscountMessage() }
                .map { toSuccessResult(it) }
                .doOnError { onSendError(it) }
                .onErrorReturnItem(Result.failure())
                .singleOrError()
    }

    private fun checkEligibility() {
        // Eligibility needs a logged-in user, the same uid that scheduled the work, and no
        // membership; each failure throws to stop the send.
        if (AppSettings.getLoggedUser().isEmpty()) {
            throw ErrorUtils.wrap(ErrorCodeException("not login"))
        }

        // A job scheduled for another account fails here, and the error path cancels the remaining
        // messages.
        if (inputData.getString("arg_discount_message_self_uid") != JTProfileManager.getInstance().getUserId()) {
            throw ErrorUtils.wrap(ErrorCodeException("login uid changed:${inputData.getString("arg_discount_message_self_uid")} -> ${JTProfileManager.getInstance().getUserId()}"))
        }

        if (VipGate.isVip()) {
            throw ErrorUtils.wrap(ErrorCodeException("has membership"))
        }
    }

    private fun sendDiscountMessage() {
        // A fresh random id per send gives each saved message its own composite id.
        val compositeId = UUID.randomUUID().toString()
        val index = inputData.getInt("arg_discount_message_index", 0)
        val startTime = inputData.getLong("arg_discount_message_start_time", 0L)
        recordSendAndNotify(index, startTime, compositeId)
        // Only the first message (index 0) is tracked as a newly received discount.
        if (index == 0) {
            DiscountTracker.trackNewDiscountReceive()
        }
        LogUtil.debug("JTDiscountMessageHelper", "discount message sent($index):$compositeId")
    }

    private fun toSuccessResult(ignored: Any): Result {
        return Result.success()
    }

    private fun onSendError(e: Throwable) {
        val index = inputData.getInt("arg_discount_message_index", 0)
        LogUtil.error("JTDiscountMessageHelper", "discount message send error($index):$e")
        val context = applicationContext
        // Runs on every failure, ineligibility included, so one failed job cancels the whole
        // discount sequence.
        DiscountReminder.cancelDiscountMessages(context)
    }

    fun recordSendAndNotify(index: Int, startTime: Long, compositeId: String) {
        // The stored count is index + 1, so after the message at index 2 the count is 3; it is
        // written before the Realm transaction.
        JTProfileManager.getInstance().setVipDiscountCount(index + 1)
        // use closes the Realm after the transaction, even when the save throws.
        MainRealmHolder.newInstance()
                .use {
                    it.executeTransaction { realm ->
                        sendMessageNotification(index, startTime, compositeId, realm)
                    }
                }
    }

    private fun sendMessageNotification(index: Int, startTime: Long, compositeId: String, realm: Realm) {
        // Index 0 takes the first title, index 1 the second, and every later index shares the
        // other title; the body follows the same rule.
        val subject = applicationContext.getString(if (index == 0) {
            StringIds.discount_message_title_first
        } else if (index == 1) {
            StringIds.discount_message_title_second
        } else {
            StringIds.discount_message_title_other
        })
        val body = applicationContext.getString(if (index == 0) {
            StringIds.discount_message_content_first
        } else if (index == 1) {
            StringIds.discount_message_content_second
        } else {
            StringIds.discount_message_content_other
        })
        val sender = applicationContext.getString(StringIds.discount_message_sender)

        // The start time and body are serialized to JSON and saved as the message's extra data.
        val msgInfo = JTDiscountMessageInfo(startTime, body)
        val msgExtra = JsonParser.toJson(msgInfo)
        // The time comes from TimestampSync's server time rather than the device clock, and the
        // fixed id fills both sender id fields.
        IncomingMessageHandler.saveMediaLog(realm, "9999~1001", null, sender, "9999~1001", sender, subject, TimestampSync.getServerTime(), -1, compositeId, false, "Discount", msgExtra)
    }
}
