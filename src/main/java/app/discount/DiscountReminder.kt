/*
 * Decides whether a user qualifies for a time-limited discount and schedules up to three reminder
 * messages as delayed WorkManager jobs sharing one tag, so they can be cancelled together. Profile
 * state links the steps: vipDiscountCount must be -1 to qualify, scheduling sets it to 0 and
 * records the first message time as vipDiscountStartTime, and isWithinDiscountWindow measures the
 * server clock against that start.
 */
package app.discount

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.config.ConfigManager
import json.JsonParser
import app.system.LocaleUtils
import jd.TimestampSync
import app.util2.StoreChannel
import app.vip.VipGate
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.vip.discount.JTDiscountMessageWorker
import com.zenrimex.cyvabex.vip.discount.JTDiscountTargetInfo
import java.util.Calendar
import java.util.concurrent.TimeUnit

object DiscountReminder {

    // 是否符合折扣发送条件
    @JvmStatic
    fun isEligibleForDiscount(): Boolean {
        // All six conditions must hold; because scheduleDiscountMessages sets vipDiscountCount to
        // 0, a user stops qualifying once a schedule has been made.
        return StoreChannel.isNormalMode() &&
                StoreChannel.isGooglePlay() &&
                !VipGate.isVip() &&
                JTProfileManager.getInstance().vipGuideShowCount == 1 &&
                JTProfileManager.getInstance().vipDiscountCount == -1 &&
                discountTargetCountry()
    }

    // 检查折扣有效期
    fun isWithinDiscountWindow(): Boolean {
        val startTime = JTProfileManager.getInstance().vipDiscountStartTime
        if (startTime == 0L) return false

        val currentTime = TimestampSync.instance.currentServerTime

        // With fewer than two sent messages the window lasts one day, otherwise two: with count 0
        // and 30 hours elapsed this is false, with count 2 it is true, and past 48 hours it is
        // false either way.
        return if (JTProfileManager.getInstance().vipDiscountCount >= 2 ||
            currentTime - startTime <= TimeUnit.DAYS.toMillis(1)) {
            currentTime - startTime < TimeUnit.DAYS.toMillis(2)
        } else {
            false
        }
    }

    // 重设折扣发送计划
    @JvmStatic
    fun scheduleDiscountMessages(context: Context) {
        JTProfileManager.getInstance().vipDiscountCount = 0

        val currentTime = TimestampSync.instance.currentServerTime
        // The first message goes 15 minutes (900,000 ms) from now; if that moment's hour in the
        // default time zone is outside 8..22, nothing is queued and only the count reset remains.
        val firstMessageTime = currentTime + 900_000
        val calendar = Calendar.getInstance().apply {
            timeInMillis = firstMessageTime
        }
        if (calendar.get(Calendar.HOUR_OF_DAY) in 8..22) {
            JTProfileManager.getInstance().vipDiscountStartTime = firstMessageTime
            enqueueMessage(
                context,
                0,
                firstMessageTime,
                firstMessageTime - currentTime
            )

            // 87,300,000 ms is 24 hours after the first message; if that hour falls outside 8..22,
            // the third message is skipped too.
            calendar.timeInMillis = currentTime + 87_300_000L
            if (calendar.get(Calendar.HOUR_OF_DAY) in 8..22) {
                enqueueMessage(
                    context,
                    1,
                    firstMessageTime,
                    (calendar.timeInMillis - currentTime)
                )
            } else {
                return
            }

            // 249,300,000 ms is 69 hours after the first message, three clock hours earlier: a
            // first message at 10:00 puts this one at 07:00, so it is skipped, while 12:00 gives
            // 09:00 and it is queued.
            calendar.timeInMillis = currentTime + 249_300_000L
            if (calendar.get(Calendar.HOUR_OF_DAY) in 8..22) {
                enqueueMessage(
                    context,
                    2,
                    firstMessageTime,
                    (calendar.timeInMillis - currentTime)
                )
            }
        }
    }

    private fun discountTargetCountry(): Boolean {
        val discountJSON =
            ConfigManager.getStringOrDefault(
                "discountPremium",
                "{\"country\":[\"US\"]}"
            )
        val jtDiscountTargetInfo = JsonParser.parse(discountJSON, JTDiscountTargetInfo::class.java)
        val currentCountry = LocaleUtils.getSystemLocale().country
        // Matching ignores case; with no config value only the US qualifies, and an empty country
        // list matches nothing.
        return jtDiscountTargetInfo.country.any { it.equals(currentCountry, true) }
    }

    internal fun enqueueMessage(
        context: Context,
        index: Int,
        startTime: Long,
        delayMillis: Long,
    ) {
        val inputData = Data.Builder()
            .putInt("arg_discount_message_index", index)
            .putLong("arg_discount_message_start_time", startTime)
            .putString("arg_discount_message_self_uid", JTProfileManager.getInstance().userId)
            .build()

        val workRequest =
            OneTimeWorkRequestBuilder<JTDiscountMessageWorker>()
                .setInputData(inputData)
                .addTag("tag_discount_message_work_request")
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .build()

        // Each call adds a separate request without replacing earlier ones; cancelDiscountMessages
        // clears every request carrying this tag.
        WorkManager.getInstance(context).enqueue(workRequest)
    }

    fun cancelDiscountMessages(context: Context) {
        cancelScheduledMessages(context)
    }

    private fun cancelScheduledMessages(context: Context) {
        WorkManager.getInstance(context)
            .cancelAllWorkByTag("tag_discount_message_work_request")
    }
}
