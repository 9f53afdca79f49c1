/*
 * Keeps the local Realm store of moments, their comments and likes, and moment notification logs
 * in step with what the user does and what the server sends. Most writers open their own Realm
 * through openRealm inside an RxJava step, change data in one transaction that is cancelled and
 * logged on failure, and move the result to the main thread through backgroundToMainTransformer.
 * Objects handed out of those steps are detached with copyFromRealm. Local creations and deletions
 * are only marked in the store, and publishPendingMomentsObservable and publishPendingComments
 * later pick the marked rows and pass them to MomentRemote. Push payloads wait in pushInfos after
 * parseMomentLogPush until processPendingPushInfos writes them as MomentLog rows, while drafts and
 * tasks stay in memory only.
 */
package app.moment

import com.zenrimex.cyvabex.http.model.moment.CommentBean
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentFileBean
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentData
import com.zenrimex.cyvabex.http.model.moment.MomentLikeBean
import com.zenrimex.cyvabex.http.model.moment.MomentLinkBean
import com.zenrimex.cyvabex.http.model.moment.MomentPersonBean
import com.zenrimex.cyvabex.im.MessageManager
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.bean.MomentInfoKeyInfo
import com.zenrimex.cyvabex.moment.bean.MomentPushInfo
import com.zenrimex.cyvabex.moment.db.MomentLink
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.media.MediaFile
import app.message.PrimaryKeyCache.nextPrimaryKey
import app.message.RealmHelper.getRealm as openRealm
import app.errors.ErrorCodeException
import app.friend2.FriendOps
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import json.JsonParser
import app.media3.MomentComment
import app.media3.MomentItem
import app.media3.MomentUser as MomentLike
import app.media3.MomentMedia
import notification.NotificationHelper3
import io.reactivex.rxjava3.core.Observable
import jd.TimestampSync
import account.NetworkTransformers
import io.reactivex.rxjava3.disposables.Disposable
import app.group2.GroupRelation as MomentUser
import app.util2.DurationFormatter
import app.util2.LinkUtil
import app.util2.LogUtil
import io.reactivex.rxjava3.exceptions.Exceptions
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MomentManager {

    /**
     * Insertion-ordered queue of parsed push infos: parseMomentLogPush adds to it and
     * processPendingPushInfos copies and empties it. Entries sharing an imdnId but not equal as
     * objects can both sit here; processPendingPushInfos keeps only the first of them.
     */
    @JvmStatic
    val pushInfos = LinkedHashSet<MomentInfoKeyInfo>()

    /**
     * Unsent text keyed by draftKey, so a moment and each comment author replied to on it get
     * separate drafts. Nothing here is persisted; clearDrafts drops everything.
     */
    val drafts = mutableMapOf<String, CharSequence>()

    /**
     * Running upload subscriptions keyed by momentUuid or commentUuid.
     * publishPendingMomentsObservable and publishPendingComments skip any unpublished item whose
     * uuid still has an entry, so addTask and removeTask decide whether an item can be picked
     * again.
     */
    val tasks = ConcurrentHashMap<String, Disposable>()

    /**
     * Keyed by the author of the comment being replied to, not by the comment itself, so replies
     * to two comments from the same user share one draft. Returns an empty CharSequence when
     * nothing was saved.
     */
    fun getDraft(moment: MomentItem, comment: MomentComment?): CharSequence {
        val key = draftKey(moment.momentUuid, comment?.fromUser?.uid)
        return drafts[key] ?: ""
    }

    fun saveDraft(moment: MomentItem, comment: MomentComment?, draft: CharSequence) {
        val key = draftKey(moment.momentUuid, comment?.fromUser?.uid)
        drafts[key] = draft
    }

    @JvmStatic
    fun clearDrafts() {
        drafts.clear()
    }

    /**
     * Example: momentUuid "m1" with fromUuid "u2" gives "m1#u2"; with a null or empty fromUuid it
     * gives "m1", the key used for a plain comment on the moment.
     */
    fun draftKey(momentUuid: String, fromUuid: String?): String {
        return if (!fromUuid.isNullOrEmpty()) "$momentUuid#$fromUuid" else momentUuid
    }

    fun addTask(taskUuid: String, disposable: Disposable) {
        tasks[taskUuid] = disposable
    }

    fun removeTask(taskUuid: String) {
        tasks.remove(taskUuid)
    }

    /**
     * Disposes the subscription but leaves the map entry in place, so the uuid keeps being skipped
     * by the publish-pending methods until removeTask is called for it.
     */
    fun cancelTask(taskUuid: String) {
        tasks[taskUuid]?.dispose()
    }

    /**
     * Returns moments with userStatus 0 and either status 0 or, for the current user's own
     * moments, any status other than 10; the author must also have no serverFriend, be the current
     * user, or have a serverFriend with relationType 13. Results are newest createTime first. With
     * async true, findAllAsync returns results that are filled in later on the Realm's looper
     * thread.
     */
    fun findFriendMomentLogs(realm: Realm, async: Boolean = false): RealmResults<MomentItem> {
        val query = realm.where(MomentItem::class.java).equalTo("userStatus", 0).beginGroup().equalTo("status", 0).or().beginGroup()
                .notEqualTo("status", 10).equalTo("uid", JTProfileManager.getInstance().ueUid).endGroup().endGroup()
                .beginGroup().isNull("serverFriend").or().equalTo("uid", JTProfileManager.getInstance().ueUid).or()
                .equalTo("serverFriend.relationType", 13).endGroup()
                .sort("createTime", Sort.DESCENDING)
        return if (async) query.findAllAsync() else query.findAll()
    }

    /**
     * Same userStatus and status conditions as findFriendMomentLogs, limited to one momentId and
     * without the serverFriend filter, so a single moment can be shown regardless of the author's
     * relation.
     */
    fun queryMoments(realm: Realm, momentId: String, async: Boolean = false): RealmResults<MomentItem> {
        val query = realm.where(MomentItem::class.java).equalTo("momentId", momentId).beginGroup()
                .equalTo("userStatus", 0).beginGroup().equalTo("status", 0).or().beginGroup()
                .notEqualTo("status", 10)
                .equalTo("uid", JTProfileManager.getInstance().ueUid)
                .endGroup().endGroup().endGroup().sort("createTime", Sort.DESCENDING)
        return if (async) query.findAllAsync() else query.findAll()
    }

    /**
     * Keeps only comments written by the current user or by users whose serverFriend has
     * relationType 13; other comments stay in commentList but are left out of this result.
     */
    fun queryComments(moment: MomentItem): RealmResults<MomentComment> {
        return moment.commentList.where().equalTo("fromUser.uid", JTProfileManager.getInstance().ueUid).or()
                .equalTo("fromUser.serverFriend.relationType", 13).findAll()
    }

    /**
     * Post logs are those whose type is exactly "Moment" or "Moment.Text"; newest updateTime
     * first.
     */
    fun findUnreadPostLogs(realm: Realm, async: Boolean = false): RealmResults<MomentLog> {
        val query = realm.where(MomentLog::class.java).`in`("type", arrayOf("Moment", "Moment.Text"))
                .equalTo("read", false)
                .sort("updateTime", Sort.DESCENDING)
        return if (async) query.findAllAsync() else query.findAll()
    }

    /**
     * Interaction logs are "Moment.Like" plus any type matching the Realm wildcard pattern
     * "Moment.Comment.*", where * matches any run of characters after the final dot.
     */
    fun findUnreadLikeLogs(realm: Realm, async: Boolean = false): RealmResults<MomentLog> {
        val query = realm.where(MomentLog::class.java)
                .beginGroup()
                .equalTo("type", "Moment.Like")
                .or()
                .like("type", "Moment.Comment.*")
                .endGroup()
                .equalTo("read", false)
                .sort("updateTime", Sort.DESCENDING)
        return if (async) query.findAllAsync() else query.findAll()
    }

    /**
     * Always runs asynchronously, whatever the caller needs, and sorts by momentId ascending so
     * logs of the same moment sit next to each other.
     */
    fun findUnreadCommentLogs(realm: Realm): RealmResults<MomentLog> {
        val result = realm.where(MomentLog::class.java)
                .equalTo("read", false)
                .like("type", "Moment.Comment.*")
                .sort("momentId")
                .findAllAsync()
        return result
    }

    /**
     * Unread logs of one moment that are either post logs of any age or other logs with updateTime
     * strictly after the given value. Example: with updateTime 500, an unread "Moment.Like" at 400
     * is left out, one at 600 is included, and a "Moment" log at 400 is included.
     */
    fun findUnreadMomentLogs(realm: Realm, momentId: String, updateTime: Long): RealmResults<MomentLog> {
        return realm.where(MomentLog::class.java).equalTo("momentId", momentId).equalTo("read", false).beginGroup()
                .`in`("type", arrayOf("Moment", "Moment.Text")).or().greaterThan("updateTime", updateTime).endGroup().findAll()
    }

    @JvmStatic
    fun findMomentLog(realm: Realm, id: String): MomentLog? {
        return realm.where(MomentLog::class.java).equalTo("id", id).findFirst()
    }

    @JvmStatic
    fun findMoment(realm: Realm, momentId: String): MomentItem? {
        return realm.where(MomentItem::class.java).equalTo("momentId", momentId).findFirst()
    }

    fun pushInfos(): Set<MomentInfoKeyInfo> {
        return pushInfos
    }

    /**
     * Returns null when the outer JSON does not parse, when its infoTypeKey is not in
     * MessageManager.momentMessageTypes, or when isDisplayableInfo is false; only infos that pass
     * every check are queued in pushInfos. If the inner infoKey JSON parses to null, the !! throws
     * a NullPointerException to the caller.
     */
    @JvmStatic
    fun parseMomentLogPush(pushTag: String, json: String): MomentInfoKeyInfo? {
        LogUtil.debug(pushTag, "checkMomentLogPush, json=$json")
        val pushInfo = JsonParser.fromJson(json, MomentPushInfo::class.java)
        if (pushInfo != null) {
            if (!MessageManager.momentMessageTypes.contains(pushInfo.infoTypeKey)) return null
            val info = JsonParser.fromJson(pushInfo.infoKey, MomentInfoKeyInfo::class.java)!!
            if (!info.isDisplayableInfo()) return null
            pushInfos.add(info)
            return info
        }
        return null
    }

    // Stores the queued push logs, skipping the ones already saved.
    fun processPendingPushInfos(): Observable<Boolean> {
        // The queue is copied and cleared when this method is called, not when the Observable is
        // subscribed, so infos that arrive afterwards wait for the next call, and an Observable
        // that is never subscribed loses the infos it took.
        val infos = ArrayList<MomentInfoKeyInfo>()
        infos.addAll(pushInfos)
        pushInfos.clear()
        return Observable.just(infos)
                .doOnNext {
                    // An empty snapshot ends the stream with an error, so the subscriber sees a
                    // failure instead of true.
                    if (it.isEmpty()) throw Exceptions.propagate(ErrorCodeException("no moment log push data"))
                }
                .doOnNext { list ->
                    openRealm().use { realm ->
                        val newPushInfos = list.distinctBy { it.imdnId }.filter {
                            val log = findMomentLog(realm, it.imdnId)
                            if (log != null) {
                                LogUtil.error("JTError", "receive same moment log push data:${it.imdnId}")
                                false
                            } else {
                                true
                            }
                        }
                        if (newPushInfos.isNotEmpty()) {
                            realm.beginTransaction()
                            try {
                                newPushInfos.forEach {
                                    // Every log written from the queue is stored with read set to
                                    // true.
                                    createMomentLog(realm, it, true)
                                }
                                realm.commitTransaction()
                            } catch (e: Throwable) {
                                if (realm.isInTransaction()) realm.cancelTransaction()
                                LogUtil.errorWithThrowable("JTMoment", "processPendingPushInfos fail", e)
                                // Unlike the mark-read and refresh methods, this one rethrows
                                // after cancelling, so the subscriber receives the error.
                                throw e
                            }
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .map { true }
    }

    /**
     * Applies a server page in one transaction: each bean goes through upsertMoment, and moments
     * whose momentId is in deletedIds get status 10 unless they already have it. A failure cancels
     * the whole transaction, is only logged, and the Observable still emits true. With both lists
     * null or empty an empty transaction is committed.
     */
    fun refreshMoments(momentList: List<MomentBean>? = null, deletedIds: List<String>? = null): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        realm.beginTransaction()
                        try {
                            if (!momentList.isNullOrEmpty()) {
                                momentList.forEach { p ->
                                    upsertMoment(realm, p)
                                }
                            }
                            if (!deletedIds.isNullOrEmpty()) {
                                realm.where(MomentItem::class.java).notEqualTo("status", 10)
                                        .`in`("momentId", deletedIds.toTypedArray()).findAll().setInt("status", 10)
                            }
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentRefreshOkObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Marks unread like and comment logs with updateTime at or before the given value as read,
     * collecting their ids. The notices for those ids are posted in the later doOnNext, after the
     * switch to the main thread.
     */
    fun refreshInteractMoments(updateTime: Long): Observable<Boolean> {
        return Observable.just(ArrayList<String>())
                .doOnNext { ids ->
                    openRealm().use { realm ->
                        val logs = findUnreadLikeLogs(realm).where().lessThanOrEqualTo("updateTime", updateTime).findAll()
                        realm.beginTransaction()
                        try {
                            logs.forEach {
                                ids.add(it.id)
                                it.read = true
                            }
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onInteractMarkReadObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .doOnNext { list ->
                    list.forEach { id ->
                        NotificationHelper3.postMomentNotice(id)
                    }
                }
                .map { true }
    }

    /**
     * The first check uses the caller's Realm synchronously when the method is called; when it
     * finds nothing the method returns just(false) and does no background work. The logs are
     * looked up again inside the background step on its own Realm, because Realm objects cannot be
     * used across threads.
     */
    fun markMomentLogsRead(realm: Realm, momentId: String, updateTime: Long): Observable<Boolean> {
        return if (findUnreadMomentLogs(realm, momentId, updateTime).size > 0) {
            Observable.just(ArrayList<String>())
                    .doOnNext { ids ->
                        openRealm().use { r ->
                            val logs = findUnreadMomentLogs(r, momentId, updateTime)
                            r.beginTransaction()
                            try {
                                logs.forEach {
                                    ids.add(it.id)
                                    it.read = true
                                }
                                r.commitTransaction()
                            } catch (e: Throwable) {
                                if (r.isInTransaction()) r.cancelTransaction()
                                LogUtil.errorWithThrowable("JTMoment", "onMomentLogMarkReadObservable fail", e)
                            }
                        }
                    }
                    .compose(NetworkTransformers.backgroundToMainTransformer())
                    .doOnNext { list ->
                        list.forEach { id ->
                            NotificationHelper3.postMomentNotice(id)
                        }
                    }
                    .map { true }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Same flow as markMomentLogsRead for all unread post logs: a synchronous check on the
     * caller's Realm, then a fresh query in the background, then one notice per marked id on the
     * main thread.
     */
    fun markNewPostRead(realm: Realm): Observable<Boolean> {
        return if (findUnreadPostLogs(realm).size > 0) {
            Observable.just(ArrayList<String>())
                    .doOnNext { ids ->
                        openRealm().use { r ->
                            val logs = findUnreadPostLogs(r)
                            r.beginTransaction()
                            try {
                                logs.forEach {
                                    ids.add(it.id)
                                    it.read = true
                                }
                                r.commitTransaction()
                            } catch (e: Throwable) {
                                if (r.isInTransaction()) r.cancelTransaction()
                                LogUtil.errorWithThrowable("JTMoment", "onNewPostMarkReadObservable fail", e)
                            }
                        }
                    }
                    .compose(NetworkTransformers.backgroundToMainTransformer())
                    .doOnNext { list ->
                        list.forEach { id ->
                            NotificationHelper3.postMomentNotice(id)
                        }
                    }
                    .map { true }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Only marks the moment: userStatus becomes 10 and the row stays.
     * publishPendingMomentsObservable later sends a server delete for moments with userStatus 10,
     * a momentId and a status other than 10, and postMomentObservable does so for one that
     * finishes uploading after being marked. Returning from use when nothing matches still lets
     * true through.
     */
    fun deleteLocalMoment(momentUuid: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val moment = realm.where(MomentItem::class.java)
                                .equalTo("momentUuid", momentUuid)
                                .notEqualTo("userStatus", 10)
                                .findFirst() ?: return@use
                        realm.beginTransaction()
                        try {
                            moment.userStatus = 10
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentDeleteObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Sets status to 10 for the moment with this server id unless it already has it, which also
     * takes it out of the pending-delete selection in publishPendingMomentsObservable.
     */
    fun deleteMomentObservable(momentId: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val moment = realm.where(MomentItem::class.java)
                                .equalTo("momentId", momentId)
                                .notEqualTo("status", 10)
                                .findFirst() ?: return@use
                        realm.beginTransaction()
                        try {
                            moment.status = 10
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentDeleteOkObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Sets userStatus to 1000 unless it is already 10, 30 or 1000; a missing moment is ignored and
     * true is still emitted.
     */
    @JvmStatic
    fun markReported(momentId: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val moment = findMoment(realm, momentId) ?: return@use
                        if (moment.userStatus != 10 && moment.userStatus != 30 && moment.userStatus != 1000) {
                            realm.beginTransaction()
                            try {
                                moment.userStatus = 1000
                                realm.commitTransaction()
                            } catch (e: Throwable) {
                                if (realm.isInTransaction()) realm.cancelTransaction()
                                LogUtil.errorWithThrowable("JTMoment", "onMomentReportOkObservable fail", e)
                            }
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Changes the store only when the moment's sortTime is not after updateTime and the state
     * really changes: liked differs from isLiked, or liked is true with a different emoji (&&
     * binds before ||). Example: isLiked true, liked true, same emoji leaves everything as is;
     * same call with a new emoji replaces the like.
     */
    fun likeMomentObservable(momentId: String, updateTime: Long, liked: Boolean, emoji: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val moment = findMoment(realm, momentId) ?: return@use
                        if (moment.sortTime <= updateTime &&
                                (moment.isLiked != liked || liked && moment.selfLikeEmoji != emoji)) {
                            realm.beginTransaction()
                            try {
                                val uid = JTProfileManager.getInstance().ueUid
                                // The current user's entry is taken out of likeList before the new
                                // one is added, so the list holds at most one like of theirs; the
                                // removed MomentLike row itself stays in the store.
                                val like = moment.likeList.where().equalTo("uid", uid).findFirst()
                                if (like != null) {
                                    moment.likeList.remove(like)
                                }
                                if (liked) {
                                    // A null current uid makes the !! throw inside the try, so the
                                    // transaction is cancelled and the error only logged.
                                    val user = MomentPersonBean(uid!!, JTProfileManager.getInstance().nickName)
                                    moment.likeList.add(likeAddUser(realm, MomentLikeBean(emoji, user)))
                                }
                                moment.isLiked = liked
                                realm.commitTransaction()
                            } catch (e: Throwable) {
                                if (realm.isInTransaction()) realm.cancelTransaction()
                                LogUtil.errorWithThrowable("JTMoment", "onMomentLikeOkObservable fail", e)
                            }
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    @JvmStatic
    fun publishPendingMomentsObservable(): Observable<Boolean> {
        return Observable.just(false)
                .map {
                    openRealm().use { realm ->
                        val list = ArrayList<MomentItem>()
                        // Scans all of the current user's moments. One without a momentId is
                        // queued for publishing; one with a momentId is queued for deletion only
                        // when userStatus is 10 and status is not. copyFromRealm detaches each
                        // chosen row so it stays usable after the Realm closes and on other
                        // threads.
                        realm.where(MomentItem::class.java).equalTo("uid", JTProfileManager.getInstance().ueUid).findAll().forEach {
                            if (it.momentId.isNullOrBlank()) {
                                // not uploaded yet, publish it unless a task is already running
                                if (it.userStatus == 0 && tasks[it.momentUuid] == null) {
                                    list.add(realm.copyFromRealm(it))
                                }
                            } else if (it.userStatus == 10 && it.status != 10) {
                                // deleted locally but not on the server yet
                                list.add(realm.copyFromRealm(it))
                            }
                        }
                        list
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .flatMap {
                    // Each queued moment becomes its own inner stream; flatMap runs them
                    // concurrently, so their results arrive in completion order.
                    Observable.fromArray(*it.toTypedArray())
                }
                .flatMap { moment ->
                    if (moment.momentId.isNullOrBlank()) {
                        LogUtil.debug("JTMoment", "【Moment】【${moment.momentUuid}】pending publish")
                        // A failed upload turns into false for that moment; the delete path passes
                        // through whatever MomentRemote.deleteMoment emits, including its errors.
                        Observable.just(true).flatMap {
                            MomentRemote.createPublishObservable(moment)
                        }.map { true }.onErrorReturnItem(false)
                    } else {
                        LogUtil.debug("JTMoment", "【Moment】【${moment.momentUuid}】pending delete")
                        MomentRemote.deleteMoment(moment)
                    }
                }
                .lastOrError().toObservable().onErrorReturnItem(false)
    }

    /**
     * Writes a local moment with no momentId, which is what makes publishPendingMomentsObservable
     * treat it as waiting to be published. On failure the transaction is cancelled and the error
     * rethrown as ErrorCodeException, so the subscriber sees it.
     */
    fun publishMoment(type: String, fileList: List<MediaFile>, link: MomentLink?, description: String): Observable<MomentItem> {
        return Observable.just(false)
                .map {
                    openRealm().use { realm ->
                        realm.beginTransaction()
                        try {
                            val newMoment = MomentItem()
                            newMoment.momentUuid = UUID.randomUUID().toString()
                            newMoment.uid = JTProfileManager.getInstance().ueUid
                            newMoment.nickName = JTProfileManager.getInstance().nickName
                            val minId = realm.where(MomentItem::class.java).min("id")
                            // Local ids count downward from 100: with no moments the id is 100,
                            // and with a smallest stored id of 100 the next one is 99, then 98.
                            newMoment.id = if (minId != null) minId.toLong() - 1L else 100L
                            val time = TimestampSync.now()
                            newMoment.createTime = time
                            newMoment.updateTime = time
                            newMoment.sortTime = time
                            newMoment.text = description
                            newMoment.type = type
                            // Photos and the link are attached to the managed copy because the
                            // helpers return managed rows; the link is shared with any stored
                            // MomentLink for the same url.
                            val realmMoment = realm.copyToRealm(newMoment)
                            fileList.forEach {
                                realmMoment.photos.add(toMomentFileFromMedia(realm, it))
                            }
                            link?.let {
                                realmMoment.link = toMomentLink(realm, MomentLinkBean(it.url, it.title, it.iconUrl))
                            }
                            // The detached copy is taken before commit; it holds the same values
                            // the commit then saves.
                            val result = realm.copyFromRealm(realmMoment)
                            realm.commitTransaction()
                            result
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentPublishObservable fail", e)
                            throw ErrorCodeException("onMomentPublishObservable fail:${e.message}")
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Copies the server answer onto the local moment found by momentUuid. updateTime takes the
     * bean's createTime and sortTime takes its updateTime, the same mapping upsertMoment uses. A
     * missing local row or a bad file list throws inside the try, so the transaction is cancelled
     * and an ErrorCodeException reaches the subscriber.
     */
    fun postMomentObservable(moment: MomentItem, momentBean: MomentBean): Observable<MomentBean> {
        return Observable.just(momentBean)
                .map {
                    openRealm().use { realm ->
                        realm.beginTransaction()
                        try {
                            val realmMoment = realm.where(MomentItem::class.java)
                                    .equalTo("momentUuid", moment.momentUuid)
                                    .findFirst()!!
                            realmMoment.apply {
                                momentId = momentBean.momentId
                                updateTime = momentBean.createTime
                                sortTime = momentBean.updateTime
                                status = momentBean.showStatus
                                // Photos are matched by position: stored photo i gets fileUrl from
                                // momentBean.fileList[i] and its local uri, md5 and suffix from
                                // photo i of the passed moment. Both lists must be at least as
                                // long as the stored one and in the same order, otherwise the
                                // index or !! throws.
                                0.until(photos.size).forEach { i ->
                                    photos[i]!!.apply {
                                        fileUrl = momentBean.fileList!![i].fileUrl
                                        val localFile = moment.photos[i]!!
                                        localUri = localFile.localUri
                                        fileMd5 = localFile.fileMd5
                                        fileSuffix = localFile.fileSuffix
                                    }
                                }
                            }
                            realm.commitTransaction()
                            realm.copyFromRealm(realmMoment)
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentPublishOkObservable fail", e)
                            throw ErrorCodeException("onMomentPublishOkObservable fail:${e.message}")
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .doOnNext {
                    // A moment that deleteLocalMoment marked while it was being uploaded gets its
                    // server delete started right away; that subscription has no handlers, and the
                    // caller still receives momentBean.
                    if (it.userStatus == 10) {
                        LogUtil.debug("JTMoment", "【Moment】【${it.momentUuid}】pending delete")
                        MomentRemote.deleteMoment(it).subscribe()
                    }
                }
                .map {
                    momentBean
                }
    }

    /**
     * Stores a new comment on the moment with a random commentUuid and no server commentId; when
     * the moment is not stored, the comment row is kept but joins no commentList. The reply
     * target, if any, becomes toUser.
     */
    fun createComment(momentId: String, commentInfo: String, replyFriend: Person?): Observable<MomentComment> {
        return Observable.just(false)
                .map {
                    openRealm().use { realm ->
                        realm.beginTransaction()
                        try {
                            val newComment = MomentComment()
                            newComment.commentUuid = UUID.randomUUID().toString()
                            newComment.momentId = momentId
                            newComment.commentInfo = commentInfo
                            newComment.createTime = TimestampSync.now()
                            newComment.fromUser = toMomentUser(realm, JTProfileManager.getInstance().ueUid, JTProfileManager.getInstance().nickName)
                            if (replyFriend != null) {
                                newComment.toUser = toMomentUser(realm, replyFriend.uid, replyFriend.displayName)
                            }
                            val realmComment = realm.copyToRealm(newComment)
                            // insertCommentSorted places it by createTime; since it has no
                            // commentId at or above 0 yet, only the time is compared.
                            findMoment(realm, momentId)?.commentList?.let {
                                insertCommentSorted(it, realmComment)
                            }
                            realm.commitTransaction()
                            realm.copyFromRealm(realmComment)
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentCommentPostObservable fail", e)
                            throw ErrorCodeException("onMomentCommentPostObservable fail:${e.message}")
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Applies the server's commentId and createTime to the local comment. The lookup with !! sits
     * before the try, so a missing comment reaches the subscriber as a NullPointerException with
     * no transaction opened.
     */
    fun postCommentObservable(comment: MomentComment, commentBean: CommentBean): Observable<CommentBean> {
        return Observable.just(true)
                .map {
                    openRealm().use { realm ->
                        val realmComment = realm.where(MomentComment::class.java)
                                .equalTo("commentUuid", comment.commentUuid)
                                .findFirst()!!
                        realm.beginTransaction()
                        try {
                            realmComment.apply {
                                commentId = commentBean.commentId
                                createTime = commentBean.createTime
                                // The comment is taken out of commentList and put back because its
                                // sort keys just changed; removing it first also stops
                                // insertCommentSorted from counting the comment against itself.
                                moment?.commentList?.let {
                                    it.remove(realmComment)
                                    insertCommentSorted(it, realmComment)
                                }
                            }
                            realm.commitTransaction()
                            realm.copyFromRealm(realmComment)
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentCommentPostOkObservable fail", e)
                            throw ErrorCodeException("onMomentCommentPostOkObservable fail:${e.message}")
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .doOnNext {
                    // A comment that deleteLocalComment marked while its upload was running gets
                    // its server delete started at once, without subscriber handlers.
                    if (it.userStatus == 1) {
                        LogUtil.debug("JTMoment", "【MomentComment】【${it.commentUuid}】pending delete")
                        MomentRemote.deleteComment(it).subscribe()
                    }
                }
                .map {
                    commentBean
                }
    }

    @JvmStatic
    fun publishPendingComments(): Observable<Boolean> {
        return Observable.just(false)
                .map {
                    openRealm().use { realm ->
                        val list = ArrayList<MomentComment>()
                        // Selects comments with userStatus 1, or with commentId -1 and userStatus
                        // 0. In the loop, a commentId of -1 means publish, which happens only with
                        // userStatus 0 and no running task; any other commentId means delete. A
                        // comment with commentId -1 and userStatus 1 passes the query but is added
                        // to neither list.
                        realm.where(MomentComment::class.java)
                                .equalTo("userStatus", 1)
                                .or()
                                .beginGroup()
                                .equalTo("commentId", -1L)
                                .equalTo("userStatus", 0)
                                .endGroup()
                                .findAll()
                                .forEach {
                                    if (it.commentId == -1L) {
                                        if (it.userStatus == 0 && tasks[it.commentUuid] == null) {
                                            list.add(realm.copyFromRealm(it))
                                        }
                                    } else {
                                        list.add(realm.copyFromRealm(it))
                                    }
                                }
                        list
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .flatMap {
                    Observable.fromArray(*it.toTypedArray())
                }
                .flatMap { comment ->
                    if (comment.commentId == -1L) {
                        LogUtil.debug("JTMoment", "【MomentComment】【${comment.commentUuid}】pending publish")
                        // Upload failures become false for that comment, while deleteComment
                        // results, errors included, pass straight through to lastOrError, as in
                        // publishPendingMomentsObservable.
                        MomentRemote.uploadComment(comment).map { true }.onErrorReturnItem(false)
                    } else {
                        LogUtil.debug("JTMoment", "【MomentComment】【${comment.commentUuid}】pending delete")
                        MomentRemote.deleteComment(comment)
                    }
                }
                .lastOrError().toObservable().onErrorReturnItem(false)
    }

    /**
     * Only comments with userStatus 0 are affected. The comment leaves its moment's list right
     * away and gets userStatus 1; the row stays so that publishPendingComments can send the server
     * delete for it.
     */
    fun deleteLocalComment(commentUuid: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val comment = realm.where(MomentComment::class.java)
                                .equalTo("commentUuid", commentUuid)
                                .equalTo("userStatus", 0)
                                .findFirst() ?: return@use
                        realm.beginTransaction()
                        try {
                            comment.moment?.commentList?.remove(comment)
                            if (comment.userStatus != 1) {
                                comment.userStatus = 1
                            }
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentCommentDeleteObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Sets userStatus 2 on the comment with this uuid. The lookup with !! runs before the try, so
     * an unknown uuid surfaces as an error instead of being logged.
     */
    fun markCommentDeleted(commentUuid: String): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val comment = realm.where(MomentComment::class.java).equalTo("commentUuid", commentUuid).findFirst()!!
                        realm.beginTransaction()
                        try {
                            comment.userStatus = 2
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentCommentDeleteOkObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Looks up the moment and, when startCommentUuid is given, the comment the fetched page starts
     * from, then merges the page through syncComments in one transaction. A missing moment skips
     * the work, an unknown start uuid makes syncComments treat the page as starting at the
     * beginning, and failures are only logged; true is emitted in every case.
     */
    fun syncCommentsObservable(commentData: MomentGetCommentData, momentId: String, startCommentUuid: String?): Observable<Boolean> {
        return Observable.just(true)
                .doOnNext {
                    openRealm().use { realm ->
                        val moment = findMoment(realm, momentId) ?: return@use
                        val comment = if (startCommentUuid != null) {
                            realm.where(MomentComment::class.java).equalTo("commentUuid", startCommentUuid).findFirst()
                        } else null
                        realm.beginTransaction()
                        try {
                            syncComments(realm, moment, commentData, comment)
                            realm.commitTransaction()
                        } catch (e: Throwable) {
                            if (realm.isInTransaction()) realm.cancelTransaction()
                            LogUtil.errorWithThrowable("JTMoment", "onMomentCommentFetchOkObservable fail", e)
                        }
                    }
                }
                .compose(NetworkTransformers.backgroundToMainTransformer())
    }

    /**
     * Detaches the comment from its moment's list and sets userStatus 3; the row stays, so
     * upsertComment with reset true can bring it back to userStatus 0. Must run inside the
     * caller's write transaction.
     */
    fun removeComment(comment: MomentComment) {
        val moment = comment.moment
        moment?.let {
            it.commentList?.remove(comment)
        }
        if (comment.userStatus != 3) {
            comment.userStatus = 3
        }
    }

    // Inserts the comment after the ones created before it (and with a smaller id, if it has one).
    fun insertCommentSorted(comments: RealmList<MomentComment>, comment: MomentComment) {
        // The insert index is the number of entries created at or before the comment, further
        // limited to smaller commentIds when it has one, so ties go after existing entries.
        // Example: times [10,20,30] and a new comment at 20 without id give count 2, index 2. With
        // ids [1,2,3] and a new comment of id 5 at time 25, the count is 2 as well.
        var query = comments.where().lessThanOrEqualTo("createTime", comment.createTime)
        if (comment.commentId >= 0L) {
            query = query.lessThan("commentId", comment.commentId)
        }
        val idx: Long = query.count()
        comments.add(idx.toInt(), comment)
    }

    // Merges the fetched page of comments into the comments stored for the moment.
    fun syncComments(realm: Realm, moment: MomentItem, commentBean: MomentGetCommentData, startComment: MomentComment? = null) {
        // Written only when the flag differs, so an unchanged value causes no write.
        if (moment.moreComment != commentBean.moreComment) {
            moment.moreComment = commentBean.moreComment
        }

        val existComments = ArrayList<MomentComment>()
        if (!moment.commentList.isEmpty()) {
            // The stored comments compared with the page are those with a server commentId at or
            // above 0, starting at startComment: every one when it is null, those with commentId
            // at or above its id when it has one, otherwise those created at or after it.
            val results = moment.commentList.where().let {
                when {
                    startComment == null -> it.greaterThanOrEqualTo("commentId", 0)
                    startComment.commentId >= 0L -> it.greaterThanOrEqualTo("commentId", startComment.commentId)
                    else -> it.greaterThanOrEqualTo("commentId", 0).greaterThanOrEqualTo("createTime", startComment.createTime)
                }
            }.findAll()
            // With more pages to come only the first min(page size, stored count) stored comments
            // are compared, so stored comments past this page are not treated as deleted. Example:
            // 5 stored, page of 3, moreComment true compares 3; with moreComment false all 5 are
            // compared.
            0.until(if (commentBean.moreComment) Math.min(commentBean.commentList.size, results.size)
            else results.size).forEach {
                existComments.add(results[it]!!)
            }
        }
        // An empty page means every compared stored comment is gone, so each is removed.
        if (commentBean.commentList.isEmpty()) {
            existComments.forEach { removeComment(it) }
        } else if (existComments.isEmpty()) {
            // Nothing stored to compare against: every page item is upserted and inserted unless
            // it is hidden (userStatus other than 0) or already in the list.
            commentBean.commentList.forEach { comment ->
                val realmComment = upsertComment(realm, comment, moment.momentId)
                if (realmComment.userStatus == 0 && !moment.commentList.contains(realmComment)) {
                    insertCommentSorted(moment.commentList, realmComment)
                }
            }
        } else {
            val syncComments = ArrayList<CommentBean>()
            val deleteComments = ArrayList<MomentComment>()
            // Walks both lists from their ends, assuming each is in ascending commentId order. A
            // stored id above the page id is missing from the page, a stored id below it means the
            // page item is new, and equal ids match and are left untouched. Example with
            // moreComment false: stored [1,3,4], page [1,2,4] removes 3 and adds 2.
            var existIndex = existComments.size - 1
            var newIndex = commentBean.commentList.size - 1
            while (existIndex >= 0 && newIndex >= 0) {
                val existComment = existComments[existIndex]
                val newComment = commentBean.commentList[newIndex]
                when {
                    existComment.commentId > newComment.commentId -> {
                        // 中间有你没有同步过的评论, 但需排除拉取的时候服务器的插入
                        if (!commentBean.moreComment || newIndex != commentBean.commentList.size - 1) deleteComments.add(existComment)
                        existIndex--
                    }
                    existComment.commentId < newComment.commentId -> {
                        syncComments.add(newComment)
                        newIndex--
                    }
                    else -> {
                        existIndex--
                        newIndex--
                    }
                }
            }
            // Stored comments left once the page is used up were not returned and are removed;
            // page items left once the stored ones run out are new.
            while (existIndex >= 0) {
                deleteComments.add(existComments[existIndex--])
            }
            while (newIndex >= 0) {
                syncComments.add(commentBean.commentList[newIndex--])
            }
            // Removals run before upserts, so a comment removed earlier that reappears in the page
            // is set back to userStatus 0 by upsertComment and inserted again.
            deleteComments.forEach { removeComment(it) }
            syncComments.forEach { comment ->
                val realmComment = upsertComment(realm, comment, moment.momentId)
                if (realmComment.userStatus == 0 && !moment.commentList.contains(realmComment)) {
                    insertCommentSorted(moment.commentList, realmComment)
                }
            }
        }
    }

    /**
     * Finds the comment by commentUuid and updates only commentId and createTime, leaving its text
     * and users as stored; with reset true a comment with userStatus 3 becomes visible again. An
     * unknown uuid creates a new row. The returned managed comment is not added to any list;
     * callers insert it themselves.
     */
    fun upsertComment(realm: Realm, comment: CommentBean, momentId: String, reset: Boolean = true): MomentComment {
        var realmComment: MomentComment? = realm.where(MomentComment::class.java).equalTo("commentUuid", comment.commentUuid).findFirst()
        if (realmComment != null) {
            if (realmComment.commentId != comment.commentId) realmComment.commentId = comment.commentId
            if (realmComment.createTime != comment.createTime) realmComment.createTime = comment.createTime
            if (reset && realmComment.userStatus == 3) realmComment.userStatus = 0
        } else {
            val newComment = MomentComment()
            newComment.commentUuid = comment.commentUuid
            newComment.momentId = momentId
            newComment.commentId = comment.commentId
            newComment.commentInfo = comment.commentInfo
            newComment.createTime = comment.createTime
            newComment.fromUser = toMomentUser(realm, comment.fromUser.uid, comment.fromUser.nickName)
            comment.toUser?.let {
                newComment.toUser = toMomentUser(realm, it.uid, it.nickName)
            }
            realmComment = realm.copyToRealm(newComment)
        }
        return realmComment
    }

    fun nextMomentId(realm: Realm): Long {
        // Used by toMomentItem when the bean carries no jtMomentId; the key comes from
        // PrimaryKeyCache.nextPrimaryKey over MomentItem.id, given 99L.
        return nextPrimaryKey(realm, MomentItem::class.java, "id", 99L)
    }

    fun nextMomentFileId(realm: Realm): Long {
        // Every call to toMomentFile or toMomentFileFromMedia takes a new id from here, so media
        // rows are never shared between moments.
        return nextPrimaryKey(realm, MomentMedia::class.java, "id")
    }

    // Updates the stored moment from the bean, or creates it when it is not stored yet.
    fun upsertMoment(realm: Realm, moment: MomentBean): MomentItem {
        // Matching by momentId or momentUuid lets a server bean update a moment that was created
        // locally and has no momentId yet.
        val realmMoment = realm.where(MomentItem::class.java).equalTo("momentId", moment.momentId).or()
                .equalTo("momentUuid", moment.momentUuid).findFirst() ?:
            return toMomentItem(realm, moment)

        // When sortTime already equals the bean's updateTime and the status is unchanged, the
        // moment is returned as is: likes and comments in the bean are not applied.
        if (realmMoment.sortTime == moment.updateTime && realmMoment.status == moment.showStatus) return realmMoment

        realmMoment.apply {
            momentId = moment.momentId
            updateTime = moment.createTime
            sortTime = moment.updateTime
            status = moment.showStatus
            val hasLikedByUser: Boolean
            // Three cases for likes: an empty or missing bean list clears likeList, an empty
            // stored list takes every bean like, and otherwise the two are compared by uid. Each
            // case also works out whether the current user is among the likers, which becomes
            // isLiked.
            if (moment.likeList.isNullOrEmpty()) {
                likeList.clear()
                hasLikedByUser = false
            } else if (likeList.isEmpty()) {
                hasLikedByUser = moment.likeList!!.fold(false) { has, c ->
                    likeList.add(likeAddUser(realm, c))
                    has || c.user.uid == JTProfileManager.getInstance().ueUid
                }
            } else {
                // Per uid: a stored like with the same emoji stays, one with another emoji is
                // swapped for a new row, and a missing one is created; stored uids not in the bean
                // are removed afterwards. Example: stored a:x, b:y and bean a:x, c:z keep a,
                // remove b and add c.
                val newLikeIds = arrayListOf<String>()
                val createLikes = arrayListOf<MomentLikeBean>()
                var newHasLikedByUser = false
                moment.likeList!!.forEach { c ->
                    newLikeIds.add(c.user.uid)
                    // Lookup by uid with findFirst, so at most one like per user is expected in
                    // the list.
                    val realmLike = likeList.where().equalTo("uid", c.user.uid).findFirst()
                    if (realmLike == null) createLikes.add(c)
                    else {
                        if (realmLike.emoji != c.likeEmoji) {
                            likeList.remove(realmLike)
                            createLikes.add(c)
                        }
                    }
                    newHasLikedByUser = newHasLikedByUser || c.user.uid == JTProfileManager.getInstance().ueUid
                }
                hasLikedByUser = newHasLikedByUser
                val removedLikes = likeList.where().not().`in`("uid", newLikeIds.toTypedArray()).findAll()
                likeList.removeAll(removedLikes)
                createLikes.forEach { c ->
                    likeList.add(likeAddUser(realm, c))
                }
            }
            isLiked = hasLikedByUser
            // Comments are merged only when the bean carries a comment page, with no start
            // comment, so the page is compared from the first stored comment.
            moment.comment?.let {
                syncComments(realm, realmMoment, it)
            }
        }

        return realmMoment
    }

    /**
     * Builds and stores a moment from a server bean. A blank momentUuid gets a random one, and the
     * id comes from jtMomentId or nextMomentId. A null creator makes the !! throw. Photos, likes,
     * friend, link and comments are attached after copyToRealm because their helpers return
     * managed rows and reuse existing ones.
     */
    fun toMomentItem(realm: Realm, moment: MomentBean): MomentItem {
        val newMoment = MomentItem()
        newMoment.momentUuid = if (moment.momentUuid.isNullOrBlank()) UUID.randomUUID().toString() else moment.momentUuid
        newMoment.momentId = moment.momentId
        newMoment.id = moment.jtMomentId ?: nextMomentId(realm)
        newMoment.uid = moment.creator!!.uid
        newMoment.nickName = moment.creator!!.nickName

        newMoment.createTime = moment.createTime
        newMoment.updateTime = moment.createTime
        newMoment.sortTime = moment.updateTime

        newMoment.text = moment.description
        newMoment.type = moment.momentType
        newMoment.status = moment.showStatus

        val realmMoment = realm.copyToRealm(newMoment)

        moment.fileList?.forEach {
            realmMoment.photos.add(toMomentFile(realm, it))
        }
        // fold adds each like and at the same time works out whether the current user is among
        // them; a null likeList leaves isLiked false.
        val hasLikedByUser = moment.likeList?.fold(false) { hasLikedByUser, likeByUser ->
            realmMoment.likeList.add(likeAddUser(realm, likeByUser))
            hasLikedByUser || likeByUser.user.uid == JTProfileManager.getInstance().ueUid
        } ?: false
        realmMoment.isLiked = hasLikedByUser
        // The friend record is built from the stored moment, with the creator's gender passed to
        // setRemark and birthday to setTimestamp before FriendOps looks it up or creates it.
        realmMoment.serverFriend = FriendOps.findOrCreateFriend(realm,
                Person.fromNotification(realmMoment).setRemark(moment.creator!!.gender).setTimestamp(moment.creator!!.birthday)
        )
        // A bean with a link overrides the stored type as "Moment.Link" and strips a trailing
        // newline plus the link url from the text. Example: "Look" followed by a newline and the
        // url becomes "Look"; text not ending that way is kept whole.
        moment.link?.let {
            realmMoment.type = "Moment.Link"
            realmMoment.text = moment.description?.removeSuffix("\n${it.url}")
            realmMoment.link = toMomentLink(realm, it)
        }
        moment.comment?.let {
            syncComments(realm, realmMoment, it)
        }
        return realmMoment
    }

    /**
     * Always stores a new media row with a fresh id; width, height, md5, suffix and video length
     * are copied straight from the server bean.
     */
    fun toMomentFile(realm: Realm, f: MomentFileBean): MomentMedia {
        val newMomentFile = MomentMedia()
        newMomentFile.id = nextMomentFileId(realm)
        newMomentFile.fileUrl = f.fileUrl
        newMomentFile.width = f.fileWidth
        newMomentFile.height = f.fileHeight
        newMomentFile.fileMd5 = f.fileMd5
        newMomentFile.fileSuffix = f.fileSuffix
        newMomentFile.videoSec = f.videoSec
        return realm.copyToRealm(newMomentFile)
    }

    fun toMomentFileFromMedia(realm: Realm, f: MediaFile): MomentMedia {
        val newMomentFile = MomentMedia()
        newMomentFile.id = nextMomentFileId(realm)
        // a rotated media file has its width and height swapped
        if (f.rotation == 90 || f.rotation == 270) {
            newMomentFile.width = f.height
            newMomentFile.height = f.width
        } else {
            newMomentFile.width = f.width
            newMomentFile.height = f.height
        }
        // Local uri, path and mime type are kept so the file can still be found on the device
        // before and after upload.
        newMomentFile.localUri = f.uri.toString()
        newMomentFile.localPath = f.path
        newMomentFile.mimeType = f.mimeType
        newMomentFile.videoSec = DurationFormatter.toSeconds(f.duration)
        return realm.copyToRealm(newMomentFile)
    }

    /**
     * Returns width over height clamped to the range 1 to 16/9. Examples: 1080x1920 gives 0.5625,
     * raised to 1; 1920x1080 gives about 1.778, capped at 16/9; 1200x1000 stays 1.2. A height of 0
     * with a positive width gives Infinity and so 16/9, while 0 by 0 gives NaN, which fails both
     * checks and is returned as is.
     */
    fun clampAspectRatio(width: Int, height: Int): Float {
        val ratio = width * 1f / height
        val newRatio: Float
        newRatio = when {
            ratio < 1f -> 1f
            ratio > 16 / 9f -> 16 / 9f
            else -> ratio
        }
        return newRatio
    }

    /**
     * Keeps one MomentLink per url. A missing iconUrl falls back to LinkUtil.faviconUrl. An
     * existing row is updated only with a non-empty title or icon that differs, so an empty title
     * never clears a stored one.
     */
    fun toMomentLink(realm: Realm, l: MomentLinkBean): MomentLink {
        var realmLink = realm.where(MomentLink::class.java).equalTo("url", l.url).findFirst()
        val iconUrl = l.iconUrl ?: LinkUtil.faviconUrl(l.url)
        if (realmLink == null) {
            realmLink = MomentLink()
            realmLink.url = l.url
            realmLink.title = l.title
            realmLink.iconUrl = iconUrl
            realmLink = realm.copyToRealm(realmLink)
        } else {
            if (!l.title.isNullOrEmpty() && realmLink.title != l.title) realmLink.title = l.title
            if (!iconUrl.isNullOrEmpty() && realmLink.iconUrl != iconUrl) realmLink.iconUrl = iconUrl
        }
        return realmLink
    }

    /**
     * Example: uid "u1" with emoji "x" gives "u1#x"; a null or empty emoji gives "u1". One user's
     * likes with different emojis are separate rows.
     */
    fun likeId(uid: String, emoji: String?): String {
        return if (emoji.isNullOrEmpty()) uid else "$uid#$emoji"
    }

    /**
     * Reuses the MomentLike row with the same likeId and only creates one otherwise; the friend
     * record is set only on creation, so a reused row keeps its first nickname and friend.
     */
    fun likeAddUser(realm: Realm, likeByUser: MomentLikeBean): MomentLike {
        val realmLikeId = likeId(likeByUser.user.uid, likeByUser.likeEmoji)
        val realmLike = realm.where(MomentLike::class.java).equalTo("likeId", realmLikeId).findFirst()
                ?: realm.copyToRealm(MomentLike().apply {
                    this.likeId = realmLikeId
                    this.uid = likeByUser.user.uid
                    this.nickName = likeByUser.user.nickName
                    this.emoji = likeByUser.likeEmoji
                }).apply {
                    this.friend = FriendOps.findOrCreateFriend(realm, Person.create(null,
                            this.uid, this.nickName).setRemark(likeByUser.user.gender).setTimestamp(likeByUser.user.birthday))
                }
        return realmLike
    }

    /**
     * One MomentUser per uid; an existing row keeps its first name. Only users other than the
     * current one get a serverFriend, and only when the row is created.
     */
    fun toMomentUser(realm: Realm, uid: String, name: String): MomentUser {
        var realmMomentUser = realm.where(MomentUser::class.java).equalTo("uid", uid).findFirst()
        if (realmMomentUser == null) {
            realmMomentUser = realm.copyToRealm(MomentUser().apply {
                this.uid = uid
                this.name = name
            })
            if (uid != JTProfileManager.getInstance().ueUid) {
                realmMomentUser.serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, uid, name))
            }
        }
        return realmMomentUser
    }

    /**
     * Builds a MomentLog whose id is the push imdnId. The description is the link title, else the
     * link url, else the moment text. Like logs need content for the emoji and comment logs need
     * content to hold the comment JSON; a null content makes the !! throw. Must run inside a write
     * transaction.
     */
    @JvmStatic
    fun createMomentLog(realm: Realm, info: MomentInfoKeyInfo, read: Boolean): MomentLog {
        val newMomentLog = MomentLog()
        newMomentLog.id = info.imdnId
        newMomentLog.type = info.infoType
        newMomentLog.uid = info.fromUser.uid
        newMomentLog.name = info.fromUser.nickName
        newMomentLog.momentId = info.moment.momentId
        newMomentLog.updateTime = info.moment.updateTime
        newMomentLog.momentType = info.moment.momentType
        newMomentLog.description = info.moment.link?.title ?: info.moment.link?.url ?: info.moment.description
        newMomentLog.read = read
        if (info.infoType == "Moment.Like") {
            newMomentLog.emoji = info.content!!
        }
        val realmMomentLog = realm.copyToRealm(newMomentLog)
        realmMomentLog.serverFriend = FriendOps.findOrCreateFriend(realm, Person.create(null, info.fromUser.uid, info.fromUser.nickName))
        val momentId = realmMomentLog.momentId
        // The moment may not be stored yet, in which case the log has no moment and nothing is
        // applied to likes or comments below.
        realmMomentLog.moment = findMoment(realm, momentId)
        info.moment.fileList?.let {
            if (!it.isEmpty()) {
                // Only the first file of the moment is stored with the log, as a new media row.
                realmMomentLog.momentFile = toMomentFile(realm, it[0])
            }
        }
        if (info.infoType.startsWith("Moment.Comment")) {
            val commentBean = JsonParser.fromJson(info.content!!, CommentBean::class.java)
            // reset false keeps a comment that syncComments removed with userStatus 3 from being
            // made visible again by a push.
            realmMomentLog.comment = upsertComment(realm, commentBean, realmMomentLog.momentId, false)
        }
        // The push changes the stored moment only when the log is not older than the moment's
        // sortTime; a moment synced after the event keeps its server state.
        if (realmMomentLog.updateTime >= (realmMomentLog.moment?.sortTime ?: 0L)) {
            if (realmMomentLog.type == "Moment.Like") {
                realmMomentLog.moment?.let { moment ->
                    if (moment.likeList.where().equalTo("uid", realmMomentLog.uid).findFirst() == null) {
                        moment.likeList.add(likeAddUser(realm, MomentLikeBean(realmMomentLog.emoji, info.fromUser)))
                    }
                }
            } else if (realmMomentLog.type.startsWith("Moment.Comment")) {
                realmMomentLog.moment?.let { moment ->
                    if (realmMomentLog.comment.userStatus == 0 && !moment.commentList.contains(realmMomentLog.comment)) {
                        insertCommentSorted(moment.commentList, realmMomentLog.comment)
                    }
                }
            }
        }
        return realmMomentLog
    }

}
