/*
 * Decides, from ConfigManager settings and the logged-in profile, whether the account's phone and
 * country pass, and whether friends, group members and conference participants count as risky. A
 * person is not risky only when outPhone, parentPhone or phone starts with +86, and anyone else is
 * risky while the feature is enabled. Each check function wraps one item in an Observable whose
 * doOnNext throws ErrorCodeException(-140) for a risky item. The transformers flatMap every
 * upstream item through these checks, so one risky item ends the stream with an error. RiskControl
 * re-exports these under other names.
 */
package risk

import account.NetworkTransformers
import app.config.ConfigManager
import app.errors.ErrorCodeException
import app.friend2.FriendOps
import app.group2.ServerGroupQueries
import app.message.RealmHelper
import app.util2.LogUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import com.zenrimex.cyvabex.call.bean.JTCall
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.conf.bean.ConfInfo
import com.zenrimex.cyvabex.conf.bean.ConfParticipant
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.exceptions.Exceptions

private const val TAG = "JTRiskControl"

internal fun isRiskControlDisabled(): Boolean {
    return !ConfigManager.isRiskControlEnabled
}

/**
 * Returns true only when the login country appears exactly in the semicolon-separated allow list.
 * For example, list A;B with country B gives true, and an empty country or an empty list gives
 * false.
 */
private fun isCountryCodeAllowed(): Boolean {
    val cc = JTProfileManager.getInstance().loginCountry
    if (cc.isEmpty()) {
        return false
    }
    val allowCCs = ConfigManager.getAllowCCs()
    if (allowCCs.isEmpty()) {
        return false
    }
    val allowed = allowCCs.split(";").contains(cc)
    if (allowed) {
        LogUtil.d(TAG, "cc($cc) is allowed")
    }
    return allowed
}

/**
 * Uses the same matching as the allow list, but against the block list.
 */
private fun isCountryCodeBlocked(): Boolean {
    val cc = JTProfileManager.getInstance().loginCountry
    if (cc.isEmpty()) {
        return false
    }
    val blockCCs = ConfigManager.getBlockCCs()
    if (blockCCs.isEmpty()) {
        return false
    }
    val blocked = blockCCs.split(";").contains(cc)
    if (blocked) {
        LogUtil.e(TAG, "cc($cc) is blocked")
    }
    return blocked
}

internal fun isNumberAllowed(): Boolean {
    return if (isPhonePrefixBlocked()) {
        !isCountryCodeAllowed()
    } else {
        isCountryCodeBlocked()
    }
}

/**
 * Strips one leading + before matching, so +12345 is tested as 12345 and matches prefix 123. In
 * kids mode, the parent's phone is checked the same way after the user's own phone.
 */
private fun isPhonePrefixBlocked(): Boolean {
    val phonePrefix = ConfigManager.getBlockPhonePrefixes()
    if (phonePrefix.isEmpty()) {
        return false
    }
    val phone = JTProfileManager.getInstance().phone
    if (!phone.isNullOrEmpty()) {
        val number = if (phone.startsWith("+")) phone.substring(1) else phone
        val blocked = phonePrefix.split(";").any { number.startsWith(it) }
        if (blocked) {
            LogUtil.e(TAG, "phone($phone) prefix is blocked")
            return true
        }
    }
    if (StoreChannel.isKidsMode()) {
        val parentPhone = JTProfileManager.getInstance().parentPhone
        if (!parentPhone.isNullOrEmpty()) {
            val number = if (parentPhone.startsWith("+")) parentPhone.substring(1) else parentPhone
            val blocked = phonePrefix.split(";").any { number.startsWith(it) }
            if (blocked) {
                LogUtil.e(TAG, "parentPhone($parentPhone) prefix is blocked")
                return true
            }
        }
    }
    return false
}

/**
 * A null string never counts as a +86 number.
 */
private fun String?.isChinaNumber(): Boolean = this?.startsWith("+86") == true

/**
 * A null receiver has no phones to match, so it is reported as risky whenever the feature is on.
 */
internal fun ServerFriend?.isRiskFriend(): Boolean {
    if (isRiskControlDisabled()) {
        return false
    }
    // 安全
    if (this?.outPhone.isChinaNumber()) {
        return false
    }
    // 安全
    if (this?.parentPhone.isChinaNumber()) {
        return false
    }
    // 安全
    if (this?.phone.isChinaNumber()) {
        return false
    }
    // 其他情况都不安全
    LogUtil.e(TAG, this?.toString())
    return true
}

/**
 * A null group or an empty owner list is never risky. Otherwise, one risky member other than the
 * current user makes the whole group risky, and the enabled check happens inside isRiskFriend.
 */
internal fun ServerGroup?.isRiskGroup(): Boolean {
    val owner = this?.owner
    if (owner.isNullOrEmpty()) {
        return false
    }
    for (member in owner) {
        if (member.isRiskMember()) {
            return true
        }
    }
    return false
}

private fun ServerMember.isRiskMember(): Boolean {
    if (this.uid == JTProfileManager.getInstance().userId) {
        return false
    }
    return friend.isRiskFriend()
}

/**
 * Camera participants are skipped, and the rest follow the same +86 rule as isRiskFriend, applied
 * to the participant's person.
 */
internal fun isRiskParticipant(confParticipant: ConfParticipant): Boolean {
    if (isRiskControlDisabled()) {
        return false
    }
    if (confParticipant.isCamera) {
        return false
    }
    // 安全
    if (confParticipant.person.outPhone.isChinaNumber()) {
        return false
    }
    // 安全
    if (confParticipant.person.parentPhone.isChinaNumber()) {
        return false
    }
    // 安全
    if (confParticipant.person.phone.isChinaNumber()) {
        return false
    }
    // 其他情况都不安全
    LogUtil.e(TAG, confParticipant.toString())
    return true
}

/**
 * When enabled, the friend is looked up or created in Realm inside doOnNext, and the work runs
 * through backgroundToMainTransformer. use closes the Realm even when the check throws, and the
 * thrown exception reaches subscribers as onError.
 */
fun checkJtCallRisk(jtCall: JTCall): ObservableSource<JTCall> {
    return if (isRiskControlDisabled()) {
        Observable.just(jtCall)
    } else {
        Observable.just(jtCall).doOnNext {
            RealmHelper.getRealm().use { realm ->
                val friend = FriendOps.findOrCreateFriend(realm, Person.fromServerFriend(it.friend))
                if (friend.isRiskFriend()) {
                    throw Exceptions.propagate(ErrorCodeException(-140, "risk call"))
                }
            }
        }.compose(NetworkTransformers.backgroundToMainTransformer())
    }
}

fun checkCallLogRisk(callLog: CallLog): ObservableSource<CallLog> {
    if (isRiskControlDisabled()) {
        return Observable.just(callLog)
    }
    // The uid format picks the check: a reserved underscore id is checked as a friend, a reserved
    // dash id as the group found by that uid, and any other uid passes unchanged.
    return if (MtcUserUtils.isReservedUnderscoreId(callLog.uid)) {
        Observable.just(callLog).doOnNext {
            RealmHelper.getRealm().use { realm ->
                val friend = FriendOps.findOrCreateFriend(realm, Person.fromCallLog(it))
                if (friend.isRiskFriend()) {
                    throw Exceptions.propagate(ErrorCodeException(-140, "risk friend chat"))
                }
            }
        }.compose(NetworkTransformers.backgroundToMainTransformer())
    } else if (MtcUserUtils.isReservedDashId(callLog.uid)) {
        Observable.just(callLog).doOnNext {
            RealmHelper.getRealm().use { realm ->
                if (ServerGroupQueries.findServerGroup(realm!!, it.uid).isRiskGroup()) {
                    throw Exceptions.propagate(ErrorCodeException(-140, "risk group chat"))
                }
            }
        }.compose(NetworkTransformers.backgroundToMainTransformer())
    } else {
        Observable.just(callLog)
    }
}

fun checkConfInfoRisk(confInfo: ConfInfo): ObservableSource<ConfInfo> {
    if (isRiskControlDisabled()) {
        return Observable.just(confInfo)
    }
    // Throws on the first risky participant. Unlike the other checks, this one adds no thread
    // switching, so it runs wherever the upstream emits.
    return Observable.just(confInfo).doOnNext {
        it.participants.forEach { ObservableTransformer ->
            if (isRiskParticipant(ObservableTransformer)) {
                throw Exceptions.propagate(ErrorCodeException(-140, "risk conf"))
            }
        }
    }
}

fun callLogTransformer(): ObservableTransformer<CallLog, CallLog> {
    // flatMap runs each item through its check, so an error from one item terminates the whole
    // transformed stream.
    return ObservableTransformer { upstream -> upstream.flatMap(::checkCallLogRisk) }
}

fun jtCallTransformer(): ObservableTransformer<JTCall, JTCall> {
    return ObservableTransformer { upstream -> upstream.flatMap(::checkJtCallRisk) }
}

fun confInfoTransformer(): ObservableTransformer<ConfInfo, ConfInfo> {
    return ObservableTransformer { upstream -> upstream.flatMap(::checkConfInfoRisk) }
}

/**
 * The checks above under the names that their callers use.
 */
object RiskControl {
    @JvmStatic
    fun isEnabled(): Boolean = !isRiskControlDisabled()

    @JvmStatic
    fun isNumberAllowed(): Boolean = risk.isNumberAllowed()

    @JvmStatic
    fun isBlockedFriend(friend: ServerFriend?): Boolean = friend.isRiskFriend()

    @JvmStatic
    fun isRestricted(participant: ConfParticipant): Boolean = isRiskParticipant(participant)

    @JvmStatic
    fun callLogTransformer(): ObservableTransformer<CallLog, CallLog> = risk.callLogTransformer()

    /**
     * Returns the ConfInfo participant check transformer, and this object has no JTCall
     * transformer.
     */
    @JvmStatic
    fun checkTransformer(): ObservableTransformer<ConfInfo, ConfInfo> = confInfoTransformer()
}
