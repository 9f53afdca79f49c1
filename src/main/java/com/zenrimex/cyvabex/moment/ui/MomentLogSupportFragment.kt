/*
 * Shows the user's unread moment interaction logs, loaded once from the main Realm as a frozen
 * snapshot, in a list with three row layouts. When at least one log exists, the newest updateTime
 * in the snapshot is used to start a refresh of the moments involved. Tapping a row opens
 * MomentPickerFragment for that log's moment, passing the comment's uuid when there is one.
 */
package com.zenrimex.cyvabex.moment.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import com.cyvabex.databinding.MomentLogSupportFragmentBinding
import app.util2.DensityUtils
import app.message.MainRealmHolder
import app.image.GlideHelper
import io.realm.RealmResults
import app.moment.MomentManager
import app.moment.bindCommentText
import app.moment.emojiOrHeart
import app.moment.getFirstItemText
import app.moment.momentLogUserName
import app.calllog2.SystemMessageSpans
import ralsarix.RalsaRix
import app.binding2.ViewBindingDelegate

class MomentLogSupportFragment : BaseLayoutFragment2(R.layout.moment_log_support_fragment), BaseQuickAdapter.OnItemClickListener {

    private val binding: MomentLogSupportFragmentBinding by ViewBindingDelegate()
    lateinit var momentLogList: RealmResults<MomentLog>
    lateinit var adapter: MomentLogAdapter

    override fun getSupportToolbar(): Toolbar = binding.toolbar
    override fun getTrackFrom(): String = "momentLog"
    override fun getClassName(): String = "MomentLogSupportFragment"
    override fun getSupportHideSoftInput(): Boolean = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        RalsaRix.trackNotificationsPage()
        val realm = MainRealmHolder.obtainMainRealm()
        // freeze() gives an unchanging snapshot, so the list does not update on its own while the
        // page is open.
        momentLogList = MomentManager.findUnreadLikeLogs(realm).freeze()
        // first(null) returns null instead of throwing when there are no unread logs, and in that
        // case no refresh is requested.
        val log = momentLogList.first(null)
        if (log != null) {
            // The refresh is subscribed with no handlers, so its result and any error are not
            // handled here.
            MomentManager.refreshInteractMoments(log.updateTime).subscribe()
        }
        adapter = MomentLogAdapter(requireContext(), momentLogList)
        // The click listener is set before the adapter is attached to the RecyclerView.
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        RalsaRix.trackNotificationsAction()
        val log = adapter.getItem(position) as MomentLog
        val fragment = MomentPickerFragment().apply {
            // For logs with no comment, such as likes, commentUuid is null.
            arguments = MomentPickerFragment.createArgs(momentId = log.momentId, commentUuid = log.comment?.commentUuid)
        }
        this.start(fragment)
    }

    class MomentLogAdapter(context: Context, data: List<MomentLog>) : BaseMultiItemQuickAdapter<MomentLog, BaseViewHolder>(data) {

        /**
         * 40dp is converted to pixels once and used as the thumbnail load size.
         */
        private val avatarSize = DensityUtils.dpToPx(context, 40f)

        init {
            addItemType(1, R.layout.item_moment_log1)
            addItemType(2, R.layout.item_moment_log2)
            addItemType(3, R.layout.item_moment_log3)
        }

        override fun convert(helper: BaseViewHolder, item: MomentLog) {
            // Types 1 and 2 show a moment thumbnail, type 3 shows a title line, and all three then
            // get the shared content binding.
            when (helper.itemViewType) {
                1, 2 -> {
                    bindAvatar(helper, item)
                }
                3 -> {
                    bindTitle(helper, item)
                }
            }
            bindContent(helper, item)
        }

        private fun bindContent(helper: BaseViewHolder, item: MomentLog) {
            helper.getView<AvatarView>(R.id.avatar).setMomentLog(item)
            val nickName: JTNameTextView = helper.getView(R.id.name)
            nickName.text = item.momentLogUserName
            nickName.setStatusObject(item)
            // The prefix check is case-sensitive. Comment logs show the comment text and the
            // comment's own time; other logs show an emoji or heart in black and the log's
            // updateTime.
            if (item.type.startsWith("Moment.Comment", false)) {
                item.comment.bindCommentText(helper.getView(R.id.logContentTextView))
                // The background is cleared or set on both branches because row views are reused,
                // so a leftover comment bubble would otherwise stay.
                if (item.comment.status == 0) {
                    helper.getView<View>(R.id.logContentTextView).background = null
                } else {
                    helper.setBackgroundRes(R.id.logContentTextView, R.drawable.bg_moment_comment_content)
                }
                helper.setText(R.id.timeTextView, SystemMessageSpans.formatRelativeTime(helper.itemView.context, item.comment.createTime, false))
            } else {
                helper.getView<View>(R.id.logContentTextView).background = null
                helper.setText(R.id.logContentTextView, item.emojiOrHeart)
                        .setTextColor(R.id.logContentTextView, Color.BLACK)
                        .setText(R.id.timeTextView, SystemMessageSpans.formatRelativeTime(helper.itemView.context, item.updateTime, false))
            }
        }

        private fun bindAvatar(helper: BaseViewHolder, item: MomentLog) {
            val thumbnail: ImageView = helper.getView(R.id.thumbnail)
            GlideHelper.withView(thumbnail)
                    .load(item.getFirstItemText())
                    .override(avatarSize)
                    .centerCrop()
                    .into(thumbnail)
        }

        private fun bindTitle(helper: BaseViewHolder, item: MomentLog) {
            helper.setText(R.id.titleTextView, item.description)
        }
    }
}
