/*
 * Turns remotely configured system-message campaigns into delayed local messages and opens the
 * links those messages carry. checkSystemInfo parses the "systemInfos" config on a background
 * scope and passes each campaign to handleSystemInfo. handleSystemInfo filters a campaign by check
 * point, processed activity IDs, VIP types, expiry and recent login, then computes per-message
 * delays and enqueues one WorkManager job per message. All jobs share one tag so
 * cancelSystemInfoMessages can drop the pending ones together, and the worker calls back into
 * checkInVipTypes and buildRoLink when it runs. openRoLink later routes a stored link to a
 * discount screen, a web view or an external browser.
 */
package com.zenrimex.cyvabex.im

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.config.ConfigManager
import app.group2.RoKidsSetting
import json.JsonParser
import app.kids.UserTypeUtils
import app.profile.ProfileHelper
import app.res.StringIds
import jd.TimestampSync
import app.util2.IntentUtils2
import app.util2.LogUtil
import app.util2.MessageUtils
import app.vip.PremiumVipState
import app.vip.VipGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.bean.ImSystemInfo
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.vip.discount.JTDiscountPlanInfo
import com.zenrimex.cyvabex.vip.discount.JTDiscountPlanSupportActivity
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.min

object JTSystemInfoHelper {

    /**
     * Parsing launched here runs on an IO thread, and nothing in this object ever cancels the
     * scope.
     */
    private val scope by lazy { createScope() }
    private fun createScope(): CoroutineScope = CoroutineScope(Dispatchers.IO)

    private fun enqueueSystemInfoMessage(
        context: Context,
        imInfo: ImSystemInfo,
        delayTime: Long,
        inVipTypes: List<String>?,
        activityId: String
    ) {
        LogUtil.debug(
            "JTSystemInfoHelper",
            "addSendSystemInfoMessageTask, delayTime:$delayTime, imInfo:$imInfo"
        )

        // The user ID at enqueue time lets the worker refuse to post after an account switch. A
        // null VIP list becomes an empty array, which the worker treats as no restriction.
        val data = Data.Builder()
            .putString("arg_system_info_message_self_uid", JTProfileManager.getInstance().getUserId())
            .putString("arg_system_info_message_im_info_json", JsonParser.toJson(imInfo))
            .putString("arg_system_info_message_activity_id", activityId)
            .putStringArray("arg_system_info_in_vip_types", inVipTypes?.toTypedArray() ?: arrayOf())
            .build()

        // cancelSystemInfoMessages and the worker's error path both use this shared tag, so they
        // cancel every pending message job across all campaigns.
        val request = OneTimeWorkRequest.Builder(JTSystemInfoPlanMessageWorker::class.java)
            .setInputData(data)
            .addTag("tag_system_info_message_work_request")
            .setInitialDelay(delayTime, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueue(request)
    }

    fun cancelSystemInfoMessages(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("tag_system_info_message_work_request")
    }

    /**
     * Returns true as soon as any listed type matches the current membership state, and unknown
     * type strings never match. An empty list always returns false after logging the current
     * state. handleSystemInfo calls this before scheduling, and the worker calls it again after
     * the delay, so a membership change in between stops delivery.
     */
    fun checkInVipTypes(inVipTypes: List<String>): Boolean {
        inVipTypes.forEach { vipType: String ->
            if (vipType == "CyvaBex Premium" && PremiumVipState.isActive()) {
                return true
            } else if (vipType == "Kids Premium" && UserTypeUtils.isKidsPremium()) {
                return true
            } else if (vipType == "Family" && (ProfileHelper.isAnyActive() || ProfileHelper.isFreeTrialActive())) {
                return true
            } else if (vipType == "nonVip" && !VipGate.isVip()) {
                return true
            }
        }

        val isPremium = PremiumVipState.isActive()
        val isKidsPremium = UserTypeUtils.isKidsPremium()
        val isFamily = ProfileHelper.isAnyActive() || ProfileHelper.isFreeTrialActive()
        val isMembership = VipGate.isVip()
        LogUtil.error(
            "JTSystemInfoHelper",
            "checkInVipTypes fail, inVipTypes:$inVipTypes, isPremium:$isPremium, isKidsPremium:$isKidsPremium, isFamily:$isFamily, isMembership:$isMembership"
        )
        return false
    }

    /**
     * Only campaigns whose trigger.checkTime equals checkTime go on. A null or empty config value
     * does nothing, and a parse failure drops the whole list rather than single entries.
     */
    fun checkSystemInfo(checkTime: String) {
        val systemInfosJson: String? = ConfigManager.getString("systemInfos")
        if (!systemInfosJson.isNullOrEmpty()) {
            scope.launch {
                val infoList = try {
                    JsonParser.fromJsonByType(
                        systemInfosJson,
                        object : TypeToken<List<JTRemoteImSystemInfo>>() {}.type
                    ) as List<JTRemoteImSystemInfo>?
                } catch (throwable: Throwable) {
                    null
                }

                if (infoList == null) {
                    LogUtil.error(
                        "JTSystemInfoHelper",
                        "checkSystemInfo fail, systemInfosJson parse fail:$systemInfosJson"
                    )
                    return@launch
                }

                infoList.forEach { info ->
                    handleSystemInfo(checkTime, info)
                }
            }
        }
    }

    /**
     * Returns null when the parameters do not parse. Otherwise the fields are copied one to one:
     * timeLimit carries linkType, schedule carries linkUrl and note carries linkInfo, and
     * openRoLink reads them that way.
     */
    fun buildRoLink(imInfo: ImSystemInfo): RoKidsSetting? {
        val parameters = JsonParser.fromJson(
            imInfo.mtcImParametersKey.infoKey,
            JTRemoteImSystemInfoParameters::class.java
        ) ?: return null

        return RoKidsSetting().apply {
            accountId = parameters.cover
            deviceId = parameters.title
            groupId = parameters.titleClick
            state = parameters.button
            timeLimit = parameters.linkType
            schedule = parameters.linkUrl
            note = parameters.linkInfo
        }
    }

    /**
     * Only two paths are handled: planA opens the discount screen with mode 1 and planB with mode
     * 2, each using note parsed as the plan info. Any other path or an unparseable note returns
     * false.
     */
    private fun openDiscountPlan(context: Context, roLink: RoKidsSetting): Boolean {
        if (roLink.schedule == "/app/discount/planA") {
            val info = JsonParser.fromJson(roLink.note, JTDiscountPlanInfo::class.java)
            if (info != null) {
                JTDiscountPlanSupportActivity.start(context, info, 1)
                return true
            } else {
                return false
            }
        } else if (roLink.schedule == "/app/discount/planB") {
            val info = JsonParser.fromJson(roLink.note, JTDiscountPlanInfo::class.java)
            if (info != null) {
                JTDiscountPlanSupportActivity.start(context, info, 2)
                return true
            } else {
                return false
            }
        }
        return false
    }

    private fun handleSystemInfo(checkTime: String, info: JTRemoteImSystemInfo) {
        if (checkTime != info.trigger.checkTime) {
            LogUtil.error(
                "JTSystemInfoHelper",
                "checkSystemInfo fail, checkTime not matched:$checkTime, trigger.checkTime:${info.trigger.checkTime}"
            )
            return
        }

        // The activity ID is recorded as processed before the VIP, exclusion, inclusion, expiry
        // and activity checks run. A campaign that fails any later check is therefore never
        // evaluated again.
        val handledActivityIds = JTProfileManager.getInstance().getProcessedSystemInfoActivityIds()
        if (handledActivityIds != null) {
            if (handledActivityIds.contains(info.trigger.activityId)) {
                LogUtil.error(
                    "JTSystemInfoHelper",
                    "checkSystemInfo fail, duplicated:${info.trigger.activityId}, handledActivityIds:$handledActivityIds"
                )
                return
            }
            val newList = handledActivityIds.toMutableList()
            newList.add(info.trigger.activityId)
            JTProfileManager.getInstance().setProcessedSystemInfoActivityIds(newList)
        } else {
            JTProfileManager.getInstance().setProcessedSystemInfoActivityIds(listOf(info.trigger.activityId))
        }

        val inVipTypes = info.trigger.inVipTypes
        if (inVipTypes != null && !checkInVipTypes(inVipTypes)) {
            return
        }

        // These checks use the snapshot taken before this activity was added. If any excluded
        // activity was already processed, the campaign is dropped.
        info.trigger.exActivityIds?.forEach { exActivityId: String? ->
            if (handledActivityIds != null && handledActivityIds.contains(exActivityId)) {
                LogUtil.error(
                    "JTSystemInfoHelper",
                    "exActivityId check fail, exActivityIds:${info.trigger.exActivityIds}, handledActivityIds:$handledActivityIds"
                )
                return
            }
        }

        // Every listed activity must already be processed. When no processed list existed yet,
        // this check lets the campaign through.
        info.trigger.inActivityIds?.forEach { inActivityId: String? ->
            if (handledActivityIds != null && !handledActivityIds.contains(inActivityId)) {
                LogUtil.error(
                    "JTSystemInfoHelper",
                    "inActivityId check fail, inActivityId:${info.trigger.inActivityIds}, handledActivityIds:$handledActivityIds"
                )
                return
            }
        }

        // Trigger times are in seconds and server time is in milliseconds, hence each
        // multiplication by 1000.
        val currentTime = TimestampSync.getServerTime2()
        info.trigger.expireTime?.let { expireTime ->
            if (currentTime > expireTime * 1000) {
                LogUtil.error(
                    "JTSystemInfoHelper",
                    "over expireTime:${info.trigger.expireTime}, currentTime:$currentTime"
                )
                return
            }
        }

        // Example: activeDays 7 allows at most 604800000 ms since the last login. A stored login
        // time of 0 always fails this check.
        info.trigger.activeDays?.let { activeDays ->
            val lastLoginTimeMillis = JTProfileManager.getInstance().getLastLoginTimeMillis()
            if (lastLoginTimeMillis == 0L || TimestampSync.getServerTime2() - lastLoginTimeMillis > activeDays * 86400000L) {
                LogUtil.error(
                    "JTSystemInfoHelper",
                    "over activeDays:${info.trigger.activeDays}, lastLoginTimeMillis:$lastLoginTimeMillis, currentTimeMillis:${TimestampSync.getServerTime2()}"
                )
                return
            }
        }

        // Find the shortest delay and the offset that keeps every message at or after beginTime
        var team = Long.Companion.MAX_VALUE
        // The offset only grows. It ends at beginTime minus now minus the smallest delay when that
        // is positive, so the earliest message lands exactly at beginTime and the others keep
        // their spacing. Example: now 1000000 ms, beginTime 2000 s, delays 10 and 5 minutes. The
        // first pass sets the offset to 400000 and the second raises it to 700000, so the messages
        // land at 2300000 and 2000000. team stays Long.MAX_VALUE when imInfos is empty.
        var delayTimeUpdateAll = 0L
        info.imInfos.forEach { imInfo ->
            val parameters = JsonParser.fromJson(
                imInfo.getMtcImParametersKey().infoKey,
                JTRemoteImSystemInfoParameters::class.java
            )
            // Unparseable parameters or a missing delayMins mean zero delay; for example, 5
            // minutes becomes 300000 ms.
            val delayTime = (parameters?.delayMins ?: 0L) * 60 * 1000

            team = min(team, delayTime)

            info.trigger.beginTime?.let { beginTime ->
                if (currentTime + delayTime + delayTimeUpdateAll < beginTime * 1000) {
                    delayTimeUpdateAll = beginTime * 1000 - currentTime - delayTime
                    LogUtil.debug(
                        "JTSystemInfoHelper",
                        "update delayTimeOffset:$delayTimeUpdateAll, beginTime:${beginTime * 1000}, currentTime:$currentTime, delayTime:$delayTime"
                    )
                }
            }
        }

        // The parameters are parsed again because the first pass keeps only the minimum delay and
        // the offset.
        info.imInfos.forEach { imInfo ->
            val parameters = JsonParser.fromJson(
                imInfo.getMtcImParametersKey().infoKey,
                JTRemoteImSystemInfoParameters::class.java
            )

            val delayTime = (parameters?.delayMins ?: 0L) * 60 * 1000

            // Messages that would arrive at or after endTime are skipped
            info.trigger.endTime?.let { endTime ->
                if (currentTime + delayTime + delayTimeUpdateAll >= endTime * 1000) {
                    LogUtil.error(
                        "JTSystemInfoHelper",
                        "skip system info message, beginTime:${((info.trigger.beginTime ?: 0L) * 1000)}, endTime:${(endTime * 1000)}, expireTime:${((info.trigger.expireTime ?: 0L) * 1000)}, currentTime:$currentTime, delayTime:$delayTime, delayTimeOffset:$delayTimeUpdateAll"
                    )
                    return@forEach
                }
            }

            // team plus the offset is the arrival time of the earliest message, so every message
            // in the campaign gets a link endTime counted from the same start. This must run
            // before enqueueing, because the enqueue step serialises imInfo as it stands at that
            // moment.
            setEndTimeInLinkInfo(imInfo, currentTime, team + delayTimeUpdateAll)

            val context = JTApp.context
            enqueueSystemInfoMessage(
                context,
                imInfo,
                delayTime + delayTimeUpdateAll,
                info.trigger.inVipTypes,
                info.trigger.activityId
            )
        }
    }

    /**
     * Only the "web" and "browser" link types with a non-empty URL do anything, and other types
     * are ignored. A web URL starting with "/" is an in-app route tried through openDiscountPlan,
     * and an error message is shown if that fails.
     */
    fun openRoLink(context: Context, roLink: RoKidsSetting) {
        if (roLink.timeLimit == "web" && !roLink.schedule.isNullOrEmpty()) {
            if (roLink.schedule!!.startsWith("/")) {
                if (!openDiscountPlan(context, roLink)) {
                    MessageUtils.showErrorMessage(StringIds.openLinkFailed)
                }
            } else {
                WebViewActivity.start(context, BaseWebViewActivity.createParams(roLink.schedule))
            }
        } else if (roLink.timeLimit == "browser" && !roLink.schedule.isNullOrEmpty()) {
            IntentUtils2.startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(roLink.schedule)))
        }
    }

    /**
     * Adds an absolute endTime in seconds to linkInfo only when linkInfo has none and timingDays
     * is positive, and writes the JSON back into imInfo in place. Example: now 1000000 ms, delay
     * 1000000 ms and timingDays 2 give (2000000 + 172800000) / 1000 = 174800. A missing infoKey
     * returns early, and a JSON error leaves imInfo unchanged because setInfoKey runs last.
     */
    private fun setEndTimeInLinkInfo(imInfo: ImSystemInfo, currentTime: Long, delayTimeUpdate: Long) {
        try {
            val imInfoJson = JSONObject(imInfo.getMtcImParametersKey().infoKey ?: return)
            val linkInfoString = imInfoJson.optString("linkInfo")
            if (linkInfoString.isEmpty()) {
                return
            }
            val linkInfoJson = JSONObject(linkInfoString)
            if (!linkInfoJson.has("endTime") && linkInfoJson.optInt("timingDays") > 0) {
                val endTime = (currentTime + delayTimeUpdate + linkInfoJson.optInt("timingDays") * 86400000L) / 1000
                linkInfoJson.put("endTime", endTime)
                imInfoJson.put("linkInfo", linkInfoJson.toString())
                imInfo.getMtcImParametersKey().setInfoKey(imInfoJson.toString())
            }
        } catch (throwable: Throwable) {
        }
    }
}
