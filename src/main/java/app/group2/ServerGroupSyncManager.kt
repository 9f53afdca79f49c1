/*
 * Applies a server group refresh to the local Realm store and then starts follow-up network
 * refreshes. saveGroupRefresh builds unmanaged ServerGroup objects from either the added and
 * updated lists (partial update) or the full relation list. It parses each object's tag as JSON
 * into flag fields, then merges the objects into stored rows or inserts new ones, and on a full
 * update it deletes stored groups missing from the list. It begins a transaction when none is open
 * but never commits it, so the caller owns the commit. finishRefresh is then posted to the main
 * handler, and deleteGroups removes groups together with their members.
 */
package app.group2

import android.text.TextUtils
import app.calllog.CallLogInitializer
import app.calllog2.CallConversation
import app.calllog2.CallLogManager
import app.calllog2.Conversation
import app.calllog2.ConversationManager
import app.group.GroupTasks
import app.profile.ProfileHelper
import app.system.MtcDelegate
import app.util2.LogUtil
import app.util2.StringUtil
import com.zenrimex.cyvabex.bean.GroupRefreshInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.realm.Realm
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable

internal object ServerGroupSyncManager {
    fun saveGroupRefresh(realm: Realm, groupRefreshInfo: GroupRefreshInfo) {

        // A transaction is started only if none is open. Nothing here commits or cancels it, so
        // the caller must do so.
        if (!realm.isInTransaction) {
            realm.beginTransaction()
        }

        // Despite its name, this list holds unmanaged group objects built from the refresh info,
        // not members.
        val members = ArrayList<ServerGroup>()
        val setGroupId = ArrayList<String>()
        if (groupRefreshInfo.isIsPartialUpdate) {
            val groupRemoved = groupRefreshInfo.removedRelationList
            if (!groupRemoved.isNullOrEmpty()) {
                // Passing false keeps the conversations and call logs of removed groups; only the
                // group rows and their members go.
                deleteGroups(realm, false, *groupRemoved.toTypedArray())
            }
        }

        if (groupRefreshInfo.isIsPartialUpdate) {
            groupRefreshInfo.addedRelationList?.forEach {
                val g = ServerGroup()
                g.id = it.rid
                g.name = it.displayName
                g.alias = StringUtil.toPinyinNoTone(it.displayName)
                g.type = (it.relationType)
                g.announcement = (it.tag)
                members.add(g)
            }
            groupRefreshInfo.updatedRelationList?.forEach {
                val g = ServerGroup()
                g.id = it.rid
                g.name = it.displayName
                g.alias = StringUtil.toPinyinNoTone(it.displayName)
                g.type = (it.relationType)
                g.announcement = (it.tag)
                members.add(g)
            }
        } else {
            groupRefreshInfo.relationList?.forEach {
                val g = ServerGroup()
                g.id = it.rid
                g.name = it.displayName
                g.alias = StringUtil.toPinyinNoTone(it.displayName)
                g.type = (it.relationType)
                g.announcement = (it.tag)
                members.add(g)
            }
        }

        // The tag JSON is mapped onto reused fields: "mute" to memberCount, "sticky" to role,
        // "category" to remark and "vipDue" to lastMessageTime. For example,
        // {"mute":1,"category":"family"} makes isMuted() and isFamily() true. Missing keys give 0
        // or an empty string, and invalid JSON is ignored, leaving the fields unset.
        members.forEach {
            if (!it.announcement.isNullOrEmpty()) {
                try {
                    val jsonObject = JSONObject(it.announcement)
                    val mute = jsonObject.optInt("mute")
                    val sticky = jsonObject.optInt("sticky")
                    val category = jsonObject.optString("category")
                    val vipDue = jsonObject.optLong("vipDue")
                    it.memberCount = mute
                    it.role = (sticky)
                    it.remark = (category)
                    it.lastMessageTime = (vipDue)
                } catch (e: JSONException) {
                }
            }
        }
        // A partial update that adds or updates nothing skips the merge and deletion, but
        // finishRefresh is still posted.
        if (groupRefreshInfo.isIsPartialUpdate && members.isEmpty()) {
            // partial update, addedRelationList and updatedRelationList is empty
        } else {
            members.forEach {
                setGroupId.add(it.id)
                var serverGroup: ServerGroup? =
                    realm.where(ServerGroup::class.java).equalTo("id", it.id).findFirst()

                // For a stored group, only name with alias, status, remark and lastMessageTime are
                // copied from the refreshed object, each only when it differs.
                if (serverGroup != null) {
                    if (!TextUtils.equals(serverGroup.name, it.name)) {
                        serverGroup.name = (it.name)
                        serverGroup.alias = (it.alias)
                    }
                    if (it.isJoined && serverGroup.status != it.status) {
                        serverGroup.status = (it.status)
                    }
                    if (!TextUtils.equals(serverGroup.remark, it.remark)) {
                        serverGroup.remark = (it.remark)
                    }
                    if (serverGroup.lastMessageTime != it.lastMessageTime) {
                        serverGroup.lastMessageTime = (it.lastMessageTime)
                    }
                    // Copies the stored createTime back onto the unmanaged object so finishRefresh
                    // can check it for -1.
                    if (it.isFamily()) {
                        it.createTime = (serverGroup.createTime)
                    }
                } else {
                    // A conversation is upserted only for disabled or family groups, with role
                    // (the "sticky" value) as the last argument.
                    serverGroup = GroupSync.insertGroup(realm, it)
                    if (it.isDisabled() || it.isFamily()) {
                        ConversationManager.upsertConversation(realm, it.id, it.name, it.role)
                    }
                }
                ConversationManager.updateGroupName(realm, it)
                CallLogManager.renameCallLogs(realm, serverGroup)
                // For a family group, the trial is extended with lastMessageTime (the "vipDue"
                // value) unless the current user is the admin. When no admin member exists,
                // admin?.uid is null, so the trial is also extended.
                if (serverGroup!!.isFamily()) {
                    val admin: ServerMember? = serverGroup.findAdmin()
                    if (admin?.uid != JTProfileManager.getInstance().getUserId()) {
                        ProfileHelper.extendFreeTrial(serverGroup.lastMessageTime)
                    }
                }
            }

            // setGroupId holds every id from the full list, so any stored group not in it is
            // deleted.
            if (!groupRefreshInfo.isIsPartialUpdate) {
                // full update: delete the groups that are no longer joined
                val deletedGroups = realm.where(ServerGroup::class.java).not()
                    .`in`("id", setGroupId.toTypedArray()).findAll()
                val deletedIds = deletedGroups.map { it.id }
                if (deletedIds.isNotEmpty()) {
                    deleteGroups(realm, false, *deletedIds.toTypedArray())
                }
            }
        }

        // Runs later on the main thread, using the unmanaged objects rather than rows from this
        // Realm instance.
        MtcDelegate.mainHandler.post {
            finishRefresh(groupRefreshInfo, members)
        }
    }

    private fun finishRefresh(groupRefreshInfo: GroupRefreshInfo, members: List<ServerGroup>) {
        // The stored update time only moves forward; an older or equal refresh time leaves it
        // unchanged.
        if (groupRefreshInfo.updateTime > JTProfileManager.getInstance().getServerGroupUpdateTime()) {
            LogUtil.debug(
                "JTServerGroup", "JTProfileManager.setServerGroupUpdateTime="
                        + groupRefreshInfo.updateTime
            )
            JTProfileManager.getInstance().setServerGroupUpdateTime(groupRefreshInfo.updateTime)
        }
        if (members.isNotEmpty()) {
            // concatMapDelayError refreshes the groups one at a time in list order. A failure does
            // not stop the remaining groups, and the error reaches the logging handler only after
            // all of them finish.
            Observable.fromArray(*members.toTypedArray())
                .concatMapDelayError { serverGroup ->
                    GroupTasks.refreshGroupNameChain(serverGroup.id)
                        .flatMap { success ->
                            if (serverGroup.isFamily() && serverGroup.createTime == -1L) {
                                // Runs only for family groups whose createTime is -1, after their
                                // name refresh.
                                GroupTasks.updateGroupAfterAction(
                                    serverGroup.id,
                                    -1L
                                )
                            } else {
                                Observable.just(success)
                            }
                        }
                }
                .subscribe({ }, { e ->
                    LogUtil.debug("JTServerGroup", "refreshGroupNameChain error: " + e.message)
                })
        }
    }

    /**
     * Ids with no stored group are ignored. The conversation and call-log rows are deleted only
     * when deleteCallLogs is true.
     */
    fun deleteGroups(realm: Realm, deleteCallLogs: Boolean, vararg groupIds: String) {
        val serverGroups =
            realm.where(ServerGroup::class.java).`in`("id", groupIds).findAll()
        for (serverGroup in serverGroups) {
            val groupId = serverGroup.id
            if (deleteCallLogs) {
                realm.where(Conversation::class.java).equalTo("uid", groupId).findAll()
                    .deleteAllFromRealm()

                realm.where(CallConversation::class.java).equalTo("uid", groupId).findAll()
                    .deleteAllFromRealm()
                realm.where(CallLog::class.java).equalTo("uid", groupId).findAll()
                    .deleteAllFromRealm()
            }
            // The member rows are deleted before the group itself, because the member list cannot
            // be reached once the group row is gone.
            serverGroup.serverMembers.deleteAllFromRealm()
            serverGroup.deleteFromRealm()
            LogUtil.debug("JTServerGroup", "Delete serverGroup:$groupId")
        }
    }
}
