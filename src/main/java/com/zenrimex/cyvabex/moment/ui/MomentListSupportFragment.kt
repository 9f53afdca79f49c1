package com.zenrimex.cyvabex.moment.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.ConfirmDialog
import app.group2.RecentEmojiHelper
import app.group2.isSelfContact
import app.lifecycle.LifecycleEvent
import app.listener.MomentMorePopupPresenter
import app.listener.PopupMenuItem
import app.media3.MomentComment
import app.media3.MomentItem
import app.message.MainRealmHolder
import app.moment.MomentManager
import app.moment.MomentRemote
import app.moment.selfLikeEmoji
import app.res.StringIds
import app.res.ViewIds
import app.ui.helpers.ClipboardUtils
import app.util2.showInfoMessage
import com.cyvabex.R
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.emoji.EmojiPickerDialogFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.moment.view.MomentPhotosView
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.RealmResults

/**
 * The moments timeline: the user's own and the friends' moments from the database, newest first,
 * kept in step with the database and refreshed from the server's timeline when the page opens,
 * which marks the friends' new moments read. While likes and comments are unread, an entry with
 * their count heads the list and opens their log.
 */
class MomentListSupportFragment : BaseLayoutFragment2(R.layout.moment_list_support_fragment),
    MomentListAdapter.CommentActionListener {

    private var moments: RealmResults<MomentItem>? = null
    private var interactLogs: RealmResults<MomentLog>? = null
    private var commentLogs: RealmResults<MomentLog>? = null

    override fun getSupportToolbar(): Toolbar? = view?.findViewById(R.id.toolbar)
    override fun getTrackFrom(): String = "momentList"
    override fun getClassName(): String = "MomentListSupportFragment"
    override fun getSupportHideSoftInput(): Boolean = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val realm = MainRealmHolder.obtainMainRealm()
        val results = MomentManager.findFriendMomentLogs(realm)
        moments = results
        // The moments with unread comments, whose rows colour their "more comments".
        val comments = MomentManager.findUnreadCommentLogs(realm)
        commentLogs = comments
        val unreadCommentMomentIds = comments.mapTo(ArrayList<String>()) { it.momentId }
        val adapter = MomentListAdapter(ArrayList(results), requireContext(), unreadCommentMomentIds, this) {}
        adapter.setOnItemClickListener { a, _, position -> openMoment((a.getItem(position) as MomentItem).momentId) }
        adapter.setOnItemChildClickListener(adapter)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter.setHeaderAndEmpty(true)
        adapter.setEmptyView(layoutInflater.inflate(R.layout.moment_list_empty, list, false))
        list.adapter = adapter
        results.addChangeListener { changed -> adapter.setNewData(ArrayList(changed)) }

        val notifications = layoutInflater.inflate(R.layout.moment_list_notification, list, false) as TextView
        notifications.setOnClickListener { start(MomentLogSupportFragment()) }
        val interact = MomentManager.findUnreadLikeLogs(realm)
        interactLogs = interact
        showNotifications(adapter, notifications, interact.size)
        interact.addChangeListener { changed -> showNotifications(adapter, notifications, changed.size) }

        comments.addChangeListener { changed ->
            unreadCommentMomentIds.clear()
            changed.mapTo(unreadCommentMomentIds) { it.momentId }
            adapter.notifyDataSetChanged()
        }

        // The friends' new moments are seen once the feed is open.
        MomentManager.markNewPostRead(realm)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe({}, {})
        MomentRemote.getTimeline(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe({}, {})
    }

    /** The notifications entry heads the list while likes and comments are unread, with their count; it opens their log. */
    private fun showNotifications(adapter: MomentListAdapter, entry: TextView, count: Int) {
        if (count > 0) {
            entry.text = getString(R.string.notifications) + getString(StringIds.unread_count_suffix, count.toString())
            if (entry.parent == null) adapter.addHeaderView(entry)
        } else {
            adapter.removeHeaderView(entry)
        }
    }

    override fun onDestroyView() {
        moments?.removeAllChangeListeners()
        interactLogs?.removeAllChangeListeners()
        commentLogs?.removeAllChangeListeners()
        moments = null
        interactLogs = null
        commentLogs = null
        super.onDestroyView()
    }

    /** The moment's page; a moment still being sent has no id, so no page yet. */
    private fun openMoment(momentId: String?, commentUuid: String? = null, showKeyboard: Boolean = false) {
        momentId ?: return
        start(MomentPickerFragment().apply {
            arguments = MomentPickerFragment.createArgs(momentId, commentUuid, showKeyboard = showKeyboard)
        })
    }

    override fun onMomentChildClick(view: View?, item: MomentItem, position: Int) {
        when (view?.id) {
            R.id.avatar -> JTRelationDetailsSupportFragment.start(this, Person.create(item).putUserInfoAddFrom("moments"))
            R.id.moreLayout -> showMoreMenu(view, item)
            R.id.momentLikeFlexView -> MomentLikedSupportFragment.start(this, item.momentId)
            R.id.photosView -> MomentPickerFragment.onPhotoClick(this, view as MomentPhotosView, item, position)
            // The movie, the link and "more comments" lead to the moment's page, which plays,
            // opens and lists them.
            else -> openMoment(item.momentId)
        }
    }

    /** A comment's avatar shows its sender; the comment itself opens a reply on the moment's page. */
    override fun onCommentClick(view: View, comment: MomentComment) {
        if (view.id == ViewIds.commentAvatar) {
            JTRelationDetailsSupportFragment.start(this, Person.create(comment.fromUser).putUserInfoAddFrom("moments"))
        } else if (!comment.fromUser.isSelfContact()) {
            openMoment(comment.momentId, comment.commentUuid, showKeyboard = true)
        }
    }

    override fun onCommentLongClick(view: View, comment: MomentComment) {
        val moment = MomentManager.findMoment(MainRealmHolder.obtainMainRealm(), comment.momentId) ?: return
        MomentMorePopupPresenter(view, moment, comment)
            .flatMap { action ->
                action.popupWindow.dismiss()
                when (action.action) {
                    4 -> Observable.just(true).doOnSubscribe { openMoment(moment.momentId, comment.commentUuid, showKeyboard = true) }
                    6 -> confirmDelete(StringIds.deleteCommentConfirm).flatMap {
                        MomentManager.deleteLocalComment(comment.commentUuid).flatMap { MomentRemote.deleteComment(comment) }
                    }
                    else -> Observable.just(true)
                        .doOnNext { ClipboardUtils.copy(comment.commentInfo, requireContext()) }
                        .doOnNext { showInfoMessage(StringIds.copied) }
                }
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    /** Like, comment and delete, as on the moment's page. */
    private fun showMoreMenu(view: View, moment: MomentItem) {
        MomentMorePopupPresenter(view, moment)
            .flatMap { action ->
                when (action.action) {
                    1 -> like(action, moment, action.label!!)
                    3 -> {
                        action.popupWindow.dismiss()
                        Observable.just(true).doOnSubscribe { openMoment(moment.momentId, showKeyboard = true) }
                    }
                    6 -> {
                        action.popupWindow.dismiss()
                        confirmDelete(StringIds.deleteMomentConfirm).flatMap {
                            MomentManager.deleteLocalMoment(moment.momentUuid).flatMap { MomentRemote.deleteMoment(moment) }
                        }
                    }
                    else -> EmojiPickerDialogFragment.create(this, "moment").flatMap { like(action, moment, it.toString()) }
                }
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun confirmDelete(message: Int): Observable<Boolean> = ConfirmDialog.Builder(this)
        .setMessage(getString(message))
        .setConfirmText(getString(StringIds.delete))
        .setCancelText(getString(StringIds.cancel))
        .build()
        .observe()
        .filter { it }

    /** The emoji already chosen takes the like back; another emoji likes with it. */
    private fun like(action: PopupMenuItem, moment: MomentItem, emoji: String): Observable<Boolean> {
        action.popupWindow.dismiss()
        val like = !moment.liked || moment.selfLikeEmoji() != emoji
        if (like) RecentEmojiHelper.addRecentEmoji("moment", emoji)
        return MomentRemote.likeMoment(moment, like, if (like) emoji else "")
            .onErrorResumeWith(Observable.empty())
    }
}
