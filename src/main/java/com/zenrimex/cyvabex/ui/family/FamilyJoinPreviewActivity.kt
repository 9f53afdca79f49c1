/*
 * Shows a group invite stored in a call log entry and lets the user join that group. start puts
 * the call log into the intent. onViewCreated parses the entry's content as invite JSON, replaces
 * each member's details with local friend data where a friend is found, and binds the sender, the
 * group and a grid of members. Tapping join calls joinGroup, which creates the group from the
 * invite and then refreshes it. The button then either shows the joined state or the user sees an
 * error dialog. MemberAdapter waits for the toolbar width before it sizes its items.
 */
package com.zenrimex.cyvabex.ui.family

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.IntentCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.fix.JTGridLayoutManager
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import app.databinding.GroupInfoBinding
import app.dialog2.ConfirmDialog
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.group.GroupTasks
import insets.applyDefaultPadding
import json.JsonParser as JsonUtils
import app.lifecycle.LifecycleEvent
import io.reactivex.rxjava3.core.Observable
import app.message.MainRealmHolder
import res.ResourceIds
import app.res.StringIds
import app.res.ViewIds
import app.system.MtcDelegate
import app.util2.DensityUtils
import app.util2.ListUtils as StringUtils
import account.ViewClickObservables
import kotlin.math.min

class FamilyJoinPreviewActivity : BaseActivityKt<GroupInfoBinding>(), BaseQuickAdapter.OnItemClickListener {

    companion object {

        private const val EXTRA_CALL_LOG = "extra_call_log"

        fun start(context: Context, callLog: CallLog) {
            context.startActivity(Intent(context, FamilyJoinPreviewActivity::class.java).apply {
                putExtra(EXTRA_CALL_LOG, callLog)
            })
        }

    }

    override fun getPageName(): String {
        return "FamilyJoinPreviewActivity"
    }

    /**
     * Read lazily from the intent that start builds; the !! throws if the activity is launched
     * without the extra.
     */
    val callLog by lazy { IntentCompat.getParcelableExtra(intent, EXTRA_CALL_LOG, CallLog::class.java)!! }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        super.onViewCreated(savedInstanceState)
        binding.toolbar.applyDefaultPadding(bottom = false, ime = false)

        // The call log content must be a serialized ServerGroupInviteInfo; the members parsed here
        // are edited in place and then handed to the adapter.
        val info = JsonUtils.fromJson(callLog.content, ServerGroupInviteInfo::class.java)
        var senderName = info.senderDisplayName
        // Prefer the local friend's name, avatar and relationship over the invite's copy
        info.memberList.forEach { member ->
            val friend = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(), Person.create(null, member.uid, member.name))
            // When no friend record comes back, the member keeps the name and avatar from the
            // invite.
            if (friend != null) {
                if (member.name != FriendNames.getRemarkOrName(friend)) {
                    member.name = FriendNames.getRemarkOrName(friend)
                }
                // The avatar is only replaced by a non-null friend avatar, so the invite's
                // thumbnail is never cleared.
                if (member.thumbnailUrl != friend.avatarUrl && friend.avatarUrl != null) {
                    member.thumbnailUrl = friend.avatarUrl
                }
                member.relationship = friend.relationship
            }
            // The sender is shown under the owner's name, after any local rename. With several
            // owners the last one wins; with none, the invite's senderDisplayName stays.
            if (member.role == "owner" && senderName != member.name) {
                senderName = member.name
            }
        }
        binding.setName(senderName)
        binding.setGroup(info.serverGroupCopy)
        binding.recycler.layoutManager = JTGridLayoutManager(this).apply {
            // Columns are capped at three, so 2 members give 2 columns and 5 members give 3.
            spanCount = min(3, info.memberList.size)
        }
        val memberAdapter = MemberAdapter(info.memberList).apply {
            onItemClickListener = this@FamilyJoinPreviewActivity
            bindToRecyclerView(binding.recycler)
        }
        // Once laid out, size each item to a third of the available width
        binding.toolbar.post {
            // This runs after layout so the toolbar has a width. For example, a 1080 px toolbar at
            // density 3 loses 96 px, giving (1080 - 96) / 3 = 328 px per item.
            memberAdapter.setSelectedWidth((binding.toolbar.width - DensityUtils.dp2px(this@FamilyJoinPreviewActivity, 32f)) / 3)
        }
        ViewClickObservables.clicks(binding.plbJoin)
            .doOnNext { joinGroup() }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    override fun getLayoutId(): Int {
        return ResourceIds.activity_family_join_preview
    }

    override fun getSubtitle(): String {
        return ""
    }

    fun joinGroup() {
        // The loading spinner starts on subscribe. After the group is created, the name chain
        // refresh and the group update run merged, and only their last value is kept. An error in
        // either becomes false, so the join still counts as done. If neither emits anything,
        // doOnNext is not reached.
        Observable.just(callLog)
            .flatMap { GroupTasks.createGroupFromInvite(this@FamilyJoinPreviewActivity, it) }
            .flatMap { invite -> Observable.merge(GroupTasks.refreshGroupNameChain(invite.groupId), GroupTasks.updateGroupAfterAction(invite.groupId, -1L)).lastElement().toObservable().onErrorReturnItem(false) }
            .doOnNext {
                // The button is disabled after a successful join so the same invite cannot be
                // submitted again.
                binding.plbJoin.apply {
                    stopLoading()
                    text = getString(StringIds.im_friend_group_joined)
                    isEnabled = false
                }
            }
            .doOnError { binding.plbJoin.stopLoading() }
            .onErrorResumeNext { e ->
                ConfirmDialog.Builder(this)
                    .setTitle(getString(StringIds.join_group_title_failed))
                    .setMessage(when {
                        // Network loss is checked first, so with no connection the generic message
                        // is shown whatever the error text. The server error strings below are
                        // tried in order, and the first match wins.
                        !MtcDelegate.isNetAvailable() -> getString(StringIds.join_group_msg_failed)
                        StringUtils.containsAny(e.message, "exceed_size_limit") -> getString(StringIds.im_error_group_full_member)
                        StringUtils.containsAny(e.message, "target_type_granted") -> getString(StringIds.join_group_not_enabled)
                        StringUtils.containsAny(e.message, "group_id_deleted", "org_id_invalid") -> getString(StringIds.im_friend_inexistent)
                        else -> getString(StringIds.join_group_msg_failed)
                    })
                    .setConfirmText(getString(StringIds.dialog_got_it))
                    .build()
                    .observe()
                    .flatMap { Observable.empty<Boolean>() }
            }
            .doOnSubscribe { binding.plbJoin.startLoading() }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe()
    }

    class MemberAdapter(data: List<ServerGroupInviteInfo.ServerMemberTrim>) : BaseQuickAdapter<ServerGroupInviteInfo.ServerMemberTrim, BaseViewHolder>(ResourceIds.item_family_join_member, data) {

        /**
         * -1 means the width is not known yet, so bindMember leaves the item's layout width alone
         * until setSelectedWidth is called.
         */
        private var selectedWidth = -1

        override fun convert(helper: BaseViewHolder, item: ServerGroupInviteInfo.ServerMemberTrim) {
            helper.bindMember(item)
        }

        private fun BaseViewHolder.bindMember(member: ServerGroupInviteInfo.ServerMemberTrim) {
            if (selectedWidth > 0) {
                itemView.layoutParams.width = selectedWidth
            }
            setText(ViewIds.tv_name, member.name)
            getView<AvatarView>(ViewIds.avatar).setMemberTrim(member)
        }

        fun setSelectedWidth(width: Int) {
            selectedWidth = width
            // Every item is rebound so that items already on screen also take the new width.
            notifyDataSetChanged()
        }

    }
    override fun getTrackFrom(): String? {
        return "familyJoinPreview"
    }
    override fun onBackPressed() {
        // Back is ignored while a join is loading, so the screen is not closed in the middle of
        // the request.
        if (binding.plbJoin.isLoading) return
        super.onBackPressed()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because only MemberAdapter registers this activity as its click listener.
        val item = adapter.getItem(position) as ServerGroupInviteInfo.ServerMemberTrim
        val person = Person.create(null, item.uid, item.name)
        person.setAvatarUrl(item.thumbnailUrl)
        // The details page opens with the member's current name and thumbnail, which may already
        // have been replaced by the friend's data in onViewCreated.
        JTRelationDetailsSupportFragment.start(this, person)
    }
}
