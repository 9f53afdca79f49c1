/*
 * Shows one moment's detail page: a header built from the moment's Realm object (author, text,
 * photos, movie or link, likes) above a list of its comments, with a keyboard bar for commenting
 * and replying. On view creation the Realm copy is bound first through loadMoment, then
 * loadMomentDetail fetches the moment from MomentRemote, marks its logs read and, when the server
 * reports more comments, pages further comments in after the last loaded one. Realm change
 * listeners on the moment and on the comment results keep the header and list current. `replyTo`
 * records which comment the input answers, and drafts are saved and restored per reply target
 * through MomentManager. Popup menus turn like, comment, delete and copy choices into RxJava
 * chains bound to the view's lifecycle.
 */
package com.zenrimex.cyvabex.moment.ui

import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.JTMomentDetailSwipeRefreshLayout
import app.binding2.ViewBindingDelegate
import app.calllog2.SystemMessageSpans
import app.databinding.EmptyBinding
import app.databinding.MomentDetailBinding
import app.databinding.TitleTextBinding3
import app.dialog2.ConfirmDialog
import app.group2.RecentEmojiHelper
import app.group2.getContactName
import app.group2.isSelfContact
import app.image.GlideHelper
import app.lifecycle.LifecycleEvent
import app.lifecycle.LifecycleFragment
import app.listener.CustomLoadMoreView
import app.listener.MomentMorePopupPresenter
import app.listener.PopupMenuItem
import app.media3.MomentComment
import app.media3.MomentItem
import app.message.MainRealmHolder
import app.moment.MomentManager
import app.moment.MomentRemote
import app.moment.bindCommentText
import app.moment.isOwnVisibleMoment
import app.moment.isSelfLike
import app.moment.momentUserName
import app.moment.selfLikeEmoji
import app.system.MtcDelegate
import app.params.VideoPlayerHolder
import app.res.AttrIds
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import app.ui.helpers.ClipboardUtils
import app.util2.NavigationUtils
import app.util2.StoreChannel
import app.util2.getMomentsErrorCode
import app.util2.isWideLayout
import app.util2.resolveDimen
import app.util2.resolveResId
import app.util2.showInfoMessage
import com.shuyu.gsyvideoplayer.GSYVideoManager as VideoPlayerManager
import app.ui.ImageEditor as MediaViewerController
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.emoji.EmojiPickerDialogFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentData
import com.zenrimex.cyvabex.imageviewer.moment.JTMomentOverlayView
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.view.MomentLikedFlexboxLayout
import com.zenrimex.cyvabex.moment.view.MomentMovieView
import com.zenrimex.cyvabex.moment.view.MomentPhotosView
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTLinkedTextView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.zenrimex.cyvabex.view.JTRecyclerView
import com.zenrimex.cyvabex.view.KeyboardInsetsCallback
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.cloud.lemon.MtcCli
import imageviewer.MomentMediaViewer
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import java.lang.ref.WeakReference
import ralsarix.RalsaRix
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Acts as its own adapter click, long-click and load-more listener and as the swipe-refresh
 * listener, so every list and refresh event is routed back into the methods below.
 */
class MomentPickerFragment : BaseLayoutFragment2(LayoutIds.momentDetailFragment),
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemLongClickListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    JTMomentDetailSwipeRefreshLayout.OnRefreshListener {

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    /**
     * Created once and reused, so the listener added in loadMoment is the same instance every
     * time; onMomentChanged decides what to redraw from the changed field names.
     */
    private val realmChangeListener by lazy {
        RealmObjectChangeListener<MomentItem> { momentItem, changeSet ->
            onMomentChanged(momentItem, changeSet)
        }
    }

    private val layoutChangeListener by lazy {
        // Reacts only when the keyboard bar's top moves up while its height does not shrink, and
        // skips the first layout where the old height is 0. For example, old top 1800 and height
        // 120 changing to top 1200 and height 720 schedules a scroll to the bottom.
        View.OnLayoutChangeListener { v: View, _: Int, top: Int, _: Int, bottom: Int, _: Int, oldTop: Int, _: Int, oldBottom: Int ->
            val oldHeight = oldBottom - oldTop
            val height = bottom - top
            if (oldHeight != 0 && height >= oldHeight && top - oldTop < 0) {
                // Keyboard height changed
                v.removeCallbacks(scrollToBottomRunnable)
                v.postDelayed(scrollToBottomRunnable, 50)
            }
        }
    }

    private val scrollToBottomRunnable by lazy {
        Runnable {
            scrollToBottom()
        }
    }

    private val scrollToCommentRunnable by lazy {
        Runnable {
            scrollToComment()
        }
    }

    /**
     * Built lazily with `adapter`, so it must not be touched before onViewCreatedSupport has
     * created the adapter; loadMoment is the first place that reads it.
     */
    private val itemSelectListener by lazy { MomentItemSelectListener(this, adapter) }

    private val binding by ViewBindingDelegate<MomentDetailBinding>()
    /**
     * Stays empty until onCreate reads the required id argument; onNewBundle replaces it when
     * another moment is opened.
     */
    private var momentId = ""
    private var moment: MomentItem? = null
    internal var commentList: RealmResults<MomentComment>? = null
    internal lateinit var adapter: MomentPickerAdapter
    /**
     * Assigned by every loadMomentDetail call; onNewBundle disposes it, which relies on
     * loadMomentDetail having run at least once from onViewCreatedSupport.
     */
    private lateinit var refreshDisposable: Disposable
    private var replyTo: MomentComment? = null
    // 评论加载数量
    private var loadedCount = 0
    private var loadDisposable: Disposable? = null
    internal var headerView: View? = null
    private var loadMoreView: CustomLoadMoreView? = null
    // 第一条评论 UUID
    internal var firstCommentUuid: String? = null
    // 最后一条评论 UUID
    internal var lastCommentUuid: String? = null
    // 共有多少评论
    internal var totalComments = 0
    private var scrollToCommentUuid: String? = null
    /**
     * -1 means no update time has been marked read yet for this moment. Each path that calls
     * markMomentLogsRead first compares against this value, so the same update time is marked only
     * once.
     */
    private var lastServerUpdateTime = -1L

    override fun getClassName(): String {
        return "MomentDetailSupportFragment"
    }

    /**
     * Shown by handleMomentBean when the fetched moment is not visible to the current user; added
     * to the container at most once, since its parent is checked first.
     */
    private val emptyView by lazy {
        DataBindingUtil.inflate<EmptyBinding>(
            layoutInflater, LayoutIds.momentDetailEmpty, null, false
        ).root
    }

    /**
     * Shown when a fetch fails and no local moment exists; tapping its title starts
     * loadMomentDetail again.
     */
    private val titleView by lazy {
        DataBindingUtil.inflate<TitleTextBinding3>(
            layoutInflater, LayoutIds.momentDetailLoadFailed, null, false
        ).also { b -> b.titleView.setOnClickListener { loadMomentDetail() } }.root
    }

    private var isWide = false

    fun addToContainer(view: View) {
        binding.container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Set from elapsedRealtime in onRefreshStart, so the success, failure and finish tracking
     * calls report the time since the request was subscribed.
     */
    private var requestStartTime = 0L

    private fun setCommentHint(comment: MomentComment?) {
        // Yields "@Name:" when replying; a null comment, a null sender or no contact name falls
        // back to the generic comment hint.
        val contactName = comment?.fromUser?.let { getContactName(it) }?.let { "@$it:" }
            ?: getString(StringIds.commentHint)
        binding.keyboard.setHint(contactName)
    }

    internal fun updateCommentBackground(headerView: View, commentSize: Int) {
        // The header gets a different background when comments follow it, so its bottom edge joins
        // the list visually.
        val bgRes = if (commentSize > 0) {
            resolveResId(AttrIds.headerBackgroundWithComments)
        } else {
            resolveResId(AttrIds.headerBackground)
        }
        headerView.background = AppCompatResources.getDrawable(headerView.context, bgRes)
    }

    internal fun updateHeaderSpacing(headerView: View, commentSize: Int) {
        // Puts the bottom gap under the last visible block of the header. For example, with 0
        // comments and visible likes, the post layout gets 0 and the likes layout gets
        // likesBottomMargin; with any comments both margins are 0.
        val post = headerView.findViewById<View>(ViewIds.postLayout)
        val likeWrapper = headerView.findViewById<View>(ViewIds.likesLayout)
        var postMargin = 0
        var likeMargin = 0
        if (commentSize > 0) {
            // 有评论时紧凑：间距全 0
            postMargin = 0
            likeMargin = 0
        } else {
            if (likeWrapper.visibility == View.VISIBLE) {
                // 有点赞无评论：间距放在点赞容器下方
                postMargin = 0
                likeMargin = resolveDimen(AttrIds.likesBottomMargin).toInt()
            } else {
                // 都无：间距放在发布容器下方
                postMargin = resolveDimen(AttrIds.postBottomMargin).toInt()
                likeMargin = 0
            }
        }
        val postLp = post.layoutParams as ViewGroup.MarginLayoutParams
        // Layout params are reassigned only when the margin actually changes, which avoids a
        // layout request on every change event.
        if (postLp.bottomMargin != postMargin) {
            postLp.bottomMargin = postMargin
            post.layoutParams = postLp
        }
        val likeLp = likeWrapper.layoutParams as ViewGroup.MarginLayoutParams
        if (likeLp.bottomMargin != likeMargin) {
            likeLp.bottomMargin = likeMargin
            likeWrapper.layoutParams = likeLp
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The avatar is the only child view registered for clicks in onCreateViewHolder, so any
        // child click opens that comment's sender profile.
        val comment = adapter.data[position] as MomentComment
        showSenderProfile(Person.create(comment.fromUser))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val comment = adapter.data[position] as MomentComment
        // Tapping one's own comment does nothing; any other comment opens the input as a reply to
        // it, and a missing moment also returns without action.
        if (comment.fromUser.isSelfContact()) {
            return
        }
        openCommentInput(moment ?: return, comment)
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // Without a loaded moment the long press is not consumed; otherwise the comment popup
        // opens and the press is always consumed.
        val moment = moment ?: return false
        val comment = adapter.data[position] as MomentComment
        MomentMorePopupPresenter(view, moment, comment)
            .flatMap { action -> onCommentMenuSelected(action, moment, comment) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        return true
    }

    private fun onCommentMenuSelected(
        action: PopupMenuItem,
        moment: MomentItem,
        comment: MomentComment
    ): io.reactivex.rxjava3.core.Observable<*> {
        // The popup is dismissed before dispatching. Code 4 opens the reply input when the
        // returned observable is subscribed, code 6 asks for confirmation and deletes, and any
        // other code copies the comment text.
        action.popupWindow.dismiss()
        return when (action.action) {
            4 -> {
                io.reactivex.rxjava3.core.Observable.just(true)
                    .doOnSubscribe { openCommentInput(moment, comment) }
            }

            6 -> {
                ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.deleteCommentConfirm))
                    .setConfirmText(getString(StringIds.delete))
                    .setCancelText(getString(StringIds.cancel))
                    .build()
                    .observe()
                    .filter { it }
                    .flatMap {
                        // The local copy is deleted first so the Realm-backed list updates at
                        // once; the server delete runs only after the local delete emits, and only
                        // if the dialog returned true.
                        MomentManager.deleteLocalComment(comment.commentUuid)
                            .flatMap { MomentRemote.deleteComment(comment) }
                    }
            }

            else -> {
                io.reactivex.rxjava3.core.Observable.just(true)
                    .doOnNext { ClipboardUtils.copy(comment.commentInfo, requireContext()) }
                    .doOnNext { showInfoMessage(StringIds.copied) }
            }
        }
    }

    private fun showSenderProfile(person: Person) {
        RalsaRix.trackClick(trackFromPath, getTrackFrom(), "avatar")
        // The profile page is opened with "moments" recorded as where the user info came from.
        JTRelationDetailsSupportFragment.start(this, person.putUserInfoAddFrom("moments"))
    }

    // #############################################################################################
    //                                          Header View
    // #############################################################################################

    private fun createHeaderView(moment: MomentItem): View {
        // Any other item type uses the text layout.
        val headerView = when (moment.itemType) {
            // The header layout is chosen by the moment's item type; each layout is expected to
            // contain the view ids looked up below.
            MomentListAdapter.MOMENT_TYPE_PHOTOS -> View.inflate(requireContext(), LayoutIds.momentHeaderPhotos, null)
            MomentListAdapter.MOMENT_TYPE_MOVIE -> View.inflate(requireContext(), LayoutIds.momentHeaderMovie, null)
            MomentListAdapter.MOMENT_TYPE_LINK -> View.inflate(requireContext(), LayoutIds.momentHeaderLink, null)
            else -> View.inflate(requireContext(), LayoutIds.momentHeaderText, null)
        }
        // Kept in a field so onMomentChanged, loadMoreComplete and the adapter callbacks can
        // update the header in place without rebuilding it.
        this.headerView = headerView

        updateHeaderAvatar(headerView, moment)
        updateHeaderText(headerView, moment)
        // updateLikes resets the likes margins, so it must run before updateHeaderSpacing, which
        // then sets the margin that applies.
        updateLikes(headerView, moment)
        // loadMoment assigns commentList before building the header, so these sizes are those of
        // the new moment's comments.
        updateCommentBackground(headerView, commentList?.size ?: 0)
        updateHeaderSpacing(headerView, commentList?.size ?: 0)

        val content = headerView.findViewById<View>(ViewIds.contentLayout)
        val text = moment.text
        // Text blocks are hidden entirely when the moment text is null or blank.
        content.visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
        headerView.findViewById<JTLinkedTextView>(ViewIds.tvContent).text = moment.text

        headerView.findViewById<AvatarView>(ViewIds.avatarView).setOnClickListener {
            // 点击头像，进入个人详情页面
            showSenderProfile(Person.create(moment))
        }
        headerView.findViewById<View>(ViewIds.likedFlexbox).setOnClickListener {
            // 点击点赞列表，进入点赞详情页面
            MomentLikedSupportFragment.start(this, moment.momentId)
        }
        headerView.findViewById<View>(ViewIds.ivMore).setOnClickListener {
            // 点击更多按钮
            showMoreMenu(it, moment)
        }
        when (moment.itemType) {
            MomentListAdapter.MOMENT_TYPE_PHOTOS -> {
                val photos = headerView.findViewById<MomentPhotosView>(ViewIds.photosView)
                photos.setPhotos(moment.fileList, object : MomentPhotosView.OnPhotoClickListener {
                    override fun onPhotoClick(position: Int) {
                        onPhotoClick(this@MomentPickerFragment, photos, moment, position)
                    }
                })
            }

            MomentListAdapter.MOMENT_TYPE_MOVIE -> {
                val movieView = headerView.findViewById<MomentMovieView>(ViewIds.movieView)
                val viewGroup = movieView.parent as ConstraintLayout
                // The movie view's aspect ratio is set from the first file's width and height
                // through a ConstraintSet, which requires the view's parent to be a
                // ConstraintLayout and a first file to exist.
                val movieConstraintSet = ConstraintSet()
                movieConstraintSet.clone(viewGroup)
                val momentMedia = moment.fileList[0]!!
                movieConstraintSet.setDimensionRatio(ViewIds.movieView, MomentManager.clampAspectRatio(momentMedia.width, momentMedia.height).toString())
                movieConstraintSet.applyTo(viewGroup)
                movieView.setMomentFile(moment.fileList[0]!!)
                movieView.setOnClickListener {
                    playMovie(movieView, moment)
                }
            }

            MomentListAdapter.MOMENT_TYPE_LINK -> {
                val linkImage = headerView.findViewById<ImageView>(ViewIds.ivLinkImage)
                val linkDrawable = AppCompatResources.getDrawable(headerView.context, resolveResId(AttrIds.linkPlaceholder))
                // The same placeholder drawable is used while loading and on failure, so a broken
                // link image still shows the placeholder.
                GlideHelper.withView(linkImage)
                    .load(moment.link.image)
                    .centerCrop()
                    .placeholder(linkDrawable)
                    .error(linkDrawable)
                    .into(com.bumptech.glide.request.target.DrawableImageViewTarget(linkImage))
                // Links without a title show their URL.
                headerView.findViewById<TextView>(ViewIds.tvLinkTitle).text = moment.link.title ?: moment.link.url
                headerView.findViewById<View>(ViewIds.linkLayout).setOnClickListener {
                    openLink(it, moment)
                }
            }
        }

        return headerView
    }

    private fun openLink(view: View, moment: MomentItem) {
        // The web page opens only if the parental-control request emits; otherwise nothing
        // happens.
        ProHelper.getInstance()
            .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.ClickLink)
            .doOnNext {
                WebViewActivity.start(
                    view.context, BaseWebViewActivity.formatUrl(moment.link.url),
                    moment.link.title, "moments"
                )
            }
            .subscribe()
    }

    private fun updateHeaderText(headerView: View, moment: MomentItem) {
        val time = headerView.findViewById<TextView>(ViewIds.tvTime)
        time.visibility = View.VISIBLE
        // A blank momentId means the moment has no server id yet, so the sending label is shown
        // instead of a time.
        time.text = if (moment.momentId.isNullOrBlank()) {
            headerView.context.getString(StringIds.sending)
        } else {
            SystemMessageSpans.formatTime(headerView.context, moment.createTime, false)
        }
    }

    private fun updateHeaderAvatar(headerView: View, moment: MomentItem) {
        val avatar = headerView.findViewById<AvatarView>(ViewIds.avatarView)
        avatar.setSession(moment)

        val name = headerView.findViewById<JTNameTextView>(ViewIds.tvName)
        name.text = moment.momentUserName()
        name.setStatusObject(moment)
    }

    private fun playMovie(view: MomentMovieView, moment: MomentItem) {
        RalsaRix.trackClick(trackFromPath, getTrackFrom(), "tap")
        // The video view is taken out of VideoPlayerHolder before the viewer opens and is put back
        // only by the dismiss listener.
        val videoView = view.gsyVideoView
        // The video view is detached from VideoPlayerHolder while the viewer plays it; on dismiss it
        // is released and the holder restored.
        VideoPlayerHolder.detach(videoView)
        var viewer: MediaViewerController? = null
        val overlay = JTMomentOverlayView(requireContext())
        // The close listener reads `viewer` when clicked, so it uses the value assigned from
        // show() below.
        overlay.setCloseClickListener {
            viewer!!.dismiss()
        }
        viewer = MomentMediaViewer(this,
            arrayListOf(moment.fileList[0]!!),
            view,
            autoHideVideoControls = true,
            overlayView = overlay,
            viewCallback = {
                videoView.startPlayLogic()
            },
            dismissListener = {
                videoView.releaseVideos()
                VideoPlayerHolder.restore()
            }).show()
    }

    private fun updateLikes(headerView: View, moment: MomentItem) {
        // In kids mode only the user's own like and likes from users marked as friends are kept,
        // so the likes block can end up hidden even when the moment has likes.
        val likeList = if (StoreChannel.isKidsMode()) {
            moment.likeList.filter {
                if (it.isSelfLike()) {
                    true
                } else {
                    it.friend?.isFriend == true
                }
            }
        } else {
            moment.likeList
        }
        headerView.findViewById<View>(ViewIds.likesLayout).apply {
            visibility = if (likeList.isNotEmpty()) View.VISIBLE else View.GONE
            val lp = layoutParams as ConstraintLayout.LayoutParams
            // Both margins are zeroed here; updateHeaderSpacing then sets the bottom margin it
            // needs.
            if (lp.bottomMargin != 0 || lp.goneBottomMargin != 0) {
                lp.bottomMargin = 0
                lp.goneBottomMargin = 0
                layoutParams = lp
            }
        }
        if (likeList.isNotEmpty()) {
            (headerView.findViewById<MomentLikedFlexboxLayout>(ViewIds.likedFlexbox))
                .setMomentLikes(likeList)
        }
    }

    // #############################################################################################
    //                                          State Working
    // #############################################################################################

    private fun loadMomentDetail(pullToLoadMore: Boolean = false) {
        // Fetches just this one moment and takes the first result, so the response is expected to
        // hold at least one entry.
        refreshDisposable = MomentRemote.getMoments(arrayListOf(momentId))
            .map { it[0] }
            .flatMap { detail ->
                if (detail.showStatus != 0 && lastServerUpdateTime != detail.updateTime) {
                    MomentManager.markMomentLogsRead(MainRealmHolder.obtainMainRealm(), detail.momentId, detail.updateTime)
                        .map { detail }
                        .doOnSubscribe { lastServerUpdateTime = detail.updateTime }
                } else {
                    io.reactivex.rxjava3.core.Observable.just(detail)
                }
            }
            .doOnNext {
                // Success stops the spinner and tracks the elapsed time, with "scroll" as
                // sub-source for a swipe refresh.
                binding.swipeRefresh.isRefreshing = false
                val time = SystemClock.elapsedRealtime() - requestStartTime
                val subFrom = if (pullToLoadMore) "scroll" else null
                RalsaRix.trackRefreshSuccess(time, 1, trackFromPath, subFrom)
            }
            .doOnNext { bean -> handleMomentBean(bean) }
            .map { true }
            .doOnError { t ->
                binding.swipeRefresh.isRefreshing = false
                val time = SystemClock.elapsedRealtime() - requestStartTime
                // The server's error code is reported only while logged in and not reconnecting;
                // otherwise the failure is tracked as "not_connected".
                val error = if (MtcDelegate.isLoggedIn() && !MtcCli.Mtc_CliIsReconning()) {
                    t.message.getMomentsErrorCode()
                } else {
                    "not_connected"
                }
                val subFrom = if (pullToLoadMore) "scroll" else null
                RalsaRix.trackRefreshFailure(time, 0, error, trackFromPath, subFrom)
            }
            .doOnError {
                // The retry view is added only when no moment is cached and the view is not
                // already shown, so cached content stays visible on failure.
                if (moment == null && titleView.parent == null) {
                    addToContainer(titleView)
                }
            }
            .onErrorReturnItem(false)
            .doOnSubscribe { onRefreshStart(pullToLoadMore) }
            .doOnDispose {
                // Finish tracking runs only on disposal, which happens when the view is destroyed
                // or when onNewBundle disposes this request.
                val time = SystemClock.elapsedRealtime() - requestStartTime
                val subFrom = if (pullToLoadMore) "scroll" else null
                RalsaRix.trackRefreshFinish(time, 1, trackFromPath, subFrom)
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onRefresh() {
        // A swipe refresh passes true, which tags its tracking with "scroll".
        loadMomentDetail(true)
    }

    private fun onRefreshStart(fromSwipe: Boolean) {
        // Load more stays off until handleMomentBean sees that the server has more comments, and
        // the empty or retry view is cleared from the container.
        adapter.setEnableLoadMore(false)
        resetCommentLoading()
        binding.swipeRefresh.isRefreshing = true
        removeAllHeaders()
        val subFrom = if (fromSwipe) "scroll" else null
        RalsaRix.trackLoad(trackFromPath, subFrom)
        requestStartTime = SystemClock.elapsedRealtime()
    }

    private fun resetCommentLoading() {
        loadedCount = 0
        // Disposing the pending comment page keeps a reply for an older request from changing
        // loadedCount after the reset.
        loadDisposable?.dispose()
    }

    private fun removeAllHeaders() {
        binding.container.removeAllViews()
    }

    override fun onLoadMoreRequested() {
        // The header and the last item's look are updated before the next page is requested.
        loadMoreComplete()
        fetchComments(momentId)
    }

    companion object {
        private const val ARG_ID = "arg_id"
        private const val ARG_COMMENT_UUID = "arg_uuid"
        private const val ARG_SCROLL_TO_COMMENT = "arg_scroll_to_comment"
        private const val ARG_SHOW_KEYBOARD = "arg_show_keyboard"
        private const val FRAGMENT_NAME = "momentDetail"

        /**
         * Builds the arguments read in onCreate, onViewCreatedSupport and onNewBundle: a required
         * moment id plus an optional comment UUID that is either scrolled to or replied to, and an
         * option to open the keyboard.
         */
        fun createArgs(
            momentId: String,
            commentUuid: String? = null,
            scrollToComment: Boolean = false,
            showKeyboard: Boolean = false
        ): Bundle {
            return bundleOf(
                ARG_ID to momentId, ARG_COMMENT_UUID to commentUuid,
                ARG_SCROLL_TO_COMMENT to scrollToComment,
                ARG_SHOW_KEYBOARD to showKeyboard
            )
        }

        /** The moment's photos in the viewer, from the one tapped: on the moment's page and in the feed. */
        fun onPhotoClick(fragment: LifecycleFragment, photos: MomentPhotosView, moment: MomentItem, position: Int) {
            var viewer: MediaViewerController? = null
            val overlay = JTMomentOverlayView(fragment.requireContext())
            overlay.showBottomView()
            // The tapped thumbnail is passed to the viewer as its source view at the tapped
            // position.
            val holder = photos.getChildAt(position)
            viewer = MomentMediaViewer(fragment, moment.fileList, holder, position,
                overlayView = overlay,
                pageListener = { index ->
                    val child = photos.getChildAt(index)
                    if (child != null) {
                        viewer!!.attachView(child, index)
                    }
                },
                viewCallback = { rootView ->
                    if (moment.fileList.size > 1) {
                        overlay.bindIndicator(MomentMediaViewer.findViewPager(rootView))
                    }
                }).show()
        }
    }

    private fun handleMomentBean(bean: MomentBean) {
        // A moment not visible to this user swaps loadMoment to an empty id and shows the empty
        // view once.
        if (!bean.isOwnVisibleMoment()) {
            loadMoment("")
            if (emptyView.parent == null) {
                addToContainer(emptyView)
            }
            return
        }
        // The lookup is retried because the one at view creation may have found no local moment.
        if (moment == null) {
            loadMoment(momentId)
        }
        val comment = bean.comment
        // When the server says more comments exist, load more is enabled, loadedCount starts at
        // the number of comments returned with the moment, and the next page is requested at once.
        if (comment != null && comment.moreComment) {
            adapter.setEnableLoadMore(true)
            loadedCount = bean.comment.commentList.size
            fetchComments(momentId)
        }
    }

    private fun fetchComments(momentId: String) {
        val comments = commentList
        // The anchor is the last loaded comment, capped to the list size. For example, loadedCount
        // 20 with 15 local comments gives index 14; loadedCount 0 gives -1 and a null anchor.
        // commentList must be non-null here.
        val lastIndex = loadedCount.coerceAtMost(comments!!.size) - 1
        val lastUuid = if (lastIndex >= 0) comments[lastIndex]?.commentUuid else null
        // Up to three attempts are made through retry(2); a final error is passed to
        // onCommentsError and then swallowed. The subscription is not lifecycle-bound, so
        // resetCommentLoading and onDestroyView dispose it through loadDisposable.
        loadDisposable = io.reactivex.rxjava3.core.Observable.just(true)
            .flatMap { MomentRemote.getComments(momentId, lastUuid, 100) }
            .retry(2L)
            .doOnNext { onCommentsLoaded(it) }
            .doOnError { onCommentsError(it) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

    private fun onCommentsLoaded(data: MomentGetCommentData) {
        // Only the count and the load-more state are updated here; the adapter's data is the Realm
        // comment list.
        loadedCount += data.commentList.size

        // The footer is finished only if the adapter is in its loading state, and it ends for good
        // when the server reports no more comments.
        if (adapter.isLoading) {
            if (data.moreComment) {
                adapter.loadMoreComplete()
            } else {
                adapter.loadMoreEnd()
            }
            loadMoreComplete()
        }
        // This runs even when no load was in progress, so the first page fetched from
        // handleMomentBean can also turn load more off.
        if (!data.moreComment) {
            adapter.setEnableLoadMore(false)
        }
    }

    private fun onCommentsError(@Suppress("UNUSED_PARAMETER") e: Throwable) {
        // The footer switches to its failed state only while a load is showing.
        if (adapter.isLoading) {
            adapter.loadMoreFail()
        }
    }

    /**
     * An inner class, because it reads the fragment's isWide flag and load-more status. The two
     * weak references track the item view that last showed the top divider and the one last styled
     * as the final item, without keeping recycled views alive.
     */
    inner class MomentPickerAdapter(data: List<MomentComment>? = null) : BaseQuickAdapter<MomentComment, BaseViewHolder>(
        LayoutIds.momentCommentItem,
        data) {
        private var lastHighlighted: WeakReference<View>? = null

        private var lastSelected: WeakReference<View>? = null

        private val normalColor by lazy { resolveResId(AttrIds.commentBackground) }

        private val selectedColor by lazy { resolveResId(AttrIds.commentBackgroundWide) }

        private val highlightColor by lazy { resolveResId(AttrIds.commentBackgroundLast) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Only the avatar is registered, so onItemChildClick always means an avatar tap.
            holder.addOnClickListener(ViewIds.commentAvatar)
            return holder
        }

        override fun convert(helper: BaseViewHolder, item: MomentComment) {
            // The top item is found by searching the data with indexOf on every bind.
            val isTop = data.indexOf(item) == 0
            // A commentId of -1 shows the sending label instead of a formatted time.
            helper.setText(ViewIds.tvTime,
                if (item.commentId == -1L) mContext.getString(StringIds.sending)
                else SystemMessageSpans.formatTime(mContext, item.createTime, false))
                .setVisible(ViewIds.divider, isTop)
                .setVisible(ViewIds.tvTime, true)
            helper.getView<AvatarView>(ViewIds.commentAvatar).setMessage(item)
            helper.getView<JTNameTextView>(ViewIds.tvName).apply {
                text = getContactName(item.fromUser)
                setStatusObject(item)
            }
            val contentText = helper.getView<TextView>(ViewIds.tvComment)
            item.bindCommentText(contentText)

            // 新的第一条出现时，隐藏原第一条的分割线
            if (isTop) {
                // When a different view becomes the top item, the previous top view's divider is
                // set to invisible so only one divider shows at the top.
                val lh: View? = lastHighlighted?.get()
                if (lh != null) {
                    if (helper.itemView != lh) {
                        val hr = lh.findViewById<View>(ViewIds.divider)
                        hr.visibility = View.INVISIBLE
                        lastHighlighted = WeakReference(helper.itemView)
                    }
                } else {
                    lastHighlighted = WeakReference(helper.itemView)
                }
            }

            // In the wide layout the last comment gets the highlight background unless load more
            // is active. When a new last item appears, the previously highlighted view is switched
            // back to the normal wide background.
            if (isWide) {
                val isLast = data.lastOrNull() == item
                if (isLast) {
                    val ls: View? = lastSelected?.get()
                    if (ls != null) {
                        if (helper.itemView != ls) {
                            ls.setBackgroundResource(selectedColor)
                            lastSelected = WeakReference(helper.itemView)
                        }
                    } else {
                        lastSelected = WeakReference(helper.itemView)
                    }
                }
                // For example, with 10 comments and no loading footer, item 9 gets highlightColor
                // and the others selectedColor; while the footer shows either active status, all
                // get selectedColor.
                val selected = if (isLast && !isLoadMoreActive()) {
                    highlightColor
                } else {
                    selectedColor
                }
                helper.itemView.setBackgroundResource(selected)
            } else {
                helper.itemView.setBackgroundResource(normalColor)
            }
        }
    }

    private fun onMomentChanged(momentItem: MomentItem?, changeSet: ObjectChangeSet?) {
        // Without a change set or changed fields, such as on deletion, nothing is redrawn; the
        // moment is expected to be non-null whenever fields are reported.
        val changeSet = changeSet ?: return
        val fields = changeSet.changedFields ?: return
        for (field in fields) {
            when (field) {
                "momentId" -> {
                    headerView?.let { updateHeaderText(it, momentItem!!) }
                }

                "likeList" -> {
                    // Likes are redrawn first and spacing after, because updateLikes resets the
                    // margins that updateHeaderSpacing sets.
                    headerView?.let {
                        updateLikes(it, momentItem!!)
                        updateHeaderSpacing(it, adapter.data.size)
                    }
                }

                "serverFriend" -> {
                    headerView?.let { updateHeaderAvatar(it, momentItem!!) }
                }

                "serverUpdateTime" -> {
                    // A new server update time marks logs read once and refreshes the time text; a
                    // time equal to the last handled one is ignored.
                    if (momentItem!!.serverUpdateTime != lastServerUpdateTime) {
                        lastServerUpdateTime = momentItem.serverUpdateTime
                        MomentManager.markMomentLogsRead(MainRealmHolder.obtainMainRealm(),
                            momentItem.momentId, momentItem.serverUpdateTime).subscribe()
                        headerView?.let { updateHeaderText(it, momentItem) }
                    }
                }
            }
        }
    }

    // #############################################################################################
    //                                      Click Event Handles
    // #############################################################################################

    private fun showMoreMenu(view: View, moment: MomentItem) {
        // The moment's overflow menu is tracked, then its choice is handled by onMoreItemSelected
        // until the view is destroyed.
        RalsaRix.trackClick(trackFromPath, getTrackFrom(), "more")
        MomentMorePopupPresenter(view, moment)
            .flatMap { action -> onMoreItemSelected(moment, action) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun onMoreItemSelected(moment: MomentItem, action: PopupMenuItem): io.reactivex.rxjava3.core.Observable<*> {
        // Code 1 likes with the emoji in the item label, code 3 opens the comment input, code 6
        // deletes the moment after confirmation, and any other code opens the emoji picker first.
        return when (action.action) {
            1 -> {
                action.popupWindow.dismiss()
                val emoji = action.label!!
                showMomentLink(moment, emoji)
            }

            3 -> {
                action.popupWindow.dismiss()
                io.reactivex.rxjava3.core.Observable.just(true)
                    .doOnSubscribe { openCommentInput(moment) }
            }

            6 -> {
                action.popupWindow.dismiss()
                RalsaRix.trackDeletePage(getTrackFrom())
                ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.deleteMomentConfirm))
                    .setConfirmText(getString(StringIds.delete))
                    .setCancelText(getString(StringIds.cancel))
                    .build()
                    .observe()
                    .doOnNext { RalsaRix.trackDeleteAction(getTrackFrom(), if (it) "delete" else "cancel") }
                    .filter { it }
                    .flatMap {
                        // The local delete runs first and the page is popped once it emits; the
                        // server delete follows.
                        MomentManager.deleteLocalMoment(moment.momentUuid)
                            .doOnNext { pop() }
                            .flatMap { MomentRemote.deleteMoment(moment) }
                    }
            }

            else -> {
                // Here the popup stays open until an emoji is picked, and only then is it
                // dismissed and the like sent.
                EmojiPickerDialogFragment.create(this, "moment")
                    .flatMap { emoji ->
                        action.popupWindow.dismiss()
                        showMomentLink(moment, emoji.toString())
                    }
            }
        }
    }

    private fun showMomentLink(moment: MomentItem, emoji: String): io.reactivex.rxjava3.core.Observable<*> {
        RalsaRix.trackClick(trackFromPath, getTrackFrom(), "like")
        // A moment without a server id cannot be liked yet, so an empty observable is returned.
        if (moment.momentId.isNullOrEmpty()) {
            return io.reactivex.rxjava3.core.Observable.empty<Any>()
        }
        // Tapping a new emoji, or a different one from the user's current like, likes with it and
        // records it as recent; tapping the same emoji again sends an empty emoji to remove the
        // like.
        val like = !moment.liked || moment.selfLikeEmoji() != emoji
        val likeEmoji = if (like) {
            RecentEmojiHelper.addRecentEmoji("moment", emoji)
            emoji
        } else {
            // 重复点同一个 like，会取消 like.
            ""
        }
        // Like errors are swallowed, so the menu chain that called this keeps working.
        return MomentRemote.likeMoment(moment, like, likeEmoji)
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
    }

    private fun sendComment(commentInfo: String) {
        val moment = moment
        if (moment != null) {
            val reply = replyTo
            // The local comment is created with the reply target's sender, if any; the list
            // scrolls to the bottom 50 ms after it is written, and the upload runs after that.
            MomentManager.createComment(moment.momentId, commentInfo, if (reply != null) Person.create(reply.fromUser) else null)
                .doOnNext { binding.keyboard.postDelayed(scrollToBottomRunnable, 50) }
                .flatMap { MomentRemote.uploadComment(it) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doOnSubscribe {
                    if (replyTo != null) {
                        replyTo = null
                        setCommentHint(null)
                    }
                    binding.keyboard.hideKeyboard()
                }
                .subscribe()
        }
    }

    fun openCommentInput(momentItem: MomentItem, comment: MomentComment? = null) {
        // Drafts are kept per reply target. If the target's sender changes, the current text is
        // saved under the old target and the new target's draft is loaded; for example, switching
        // from a plain comment to a reply to user A saves the plain draft and loads A's.
        val opMoment = replyTo?.fromUser?.uid
        val newMomentUser = comment?.fromUser?.uid
        if (opMoment != newMomentUser) {
            // 从普通评论切换到回复评论，或者从回复评论切换到回复其他评论
            setCommentHint(comment)
            MomentManager.saveDraft(momentItem, replyTo, binding.keyboard.text)
            binding.keyboard.text = MomentManager.getDraft(momentItem, comment)
        }
        // A reply to another comment by the same sender keeps the typed text but still updates the
        // target.
        if (replyTo != comment) {
            replyTo = comment
        }
        binding.keyboard.showSoftInput()
    }

    // #############################################################################################
    //                                      Load Moment Detail
    // #############################################################################################

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        val id = args?.getString(ARG_ID) ?: return
        // A new moment id resets the update time, saves the current draft, drops pending comment
        // paging and binds the new moment before refetching it.
        if (momentId != id) {
            momentId = id
            lastServerUpdateTime = -1L
            val m = moment
            if (m != null) {
                // 保存草稿
                MomentManager.saveDraft(m, replyTo, binding.keyboard.text)
            }
            resetCommentLoading()
            loadMoment(momentId)
            val commentUuid = args.getString(ARG_COMMENT_UUID)
            // The reply target is looked up in the new moment's comment list, so a UUID that is
            // not stored locally leaves replyTo null.
            replyTo = if (commentUuid != null) {
                commentList?.where()?.equalTo("commentUuid", commentUuid)?.findFirst()
            } else {
                null
            }
            setCommentHint(replyTo)
            moment?.let { binding.keyboard.text = MomentManager.getDraft(it, replyTo) } ?: run {
                binding.keyboard.clear()
            }
            binding.keyboard.hideKeyboard()
            // The old request is disposed before the new one starts, which also fires its finish
            // tracking.
            refreshDisposable.dispose()
            loadMomentDetail()
        } else if (!binding.swipeRefresh.isRefreshing) {
            loadMomentDetail()
        }
        // Pending push info is processed on every new bundle, with errors turned into a false
        // item.
        fetchMomentsPending()
    }

    private fun fetchMomentsPending() {
        MomentManager.processPendingPushInfos().onErrorReturnItem(false).subscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id argument is required; a missing one throws here.
        momentId = requireArguments().getString(ARG_ID)!!
        isWide = isWideLayout()
        RalsaRix.trackShow(trackFromPath, getTrackFrom())
    }

    override fun onDestroyView() {
        // Listeners are detached and `moment` cleared, so a recreated view starts from loadMoment
        // again rather than reusing a stale object.
        moment?.removeAllChangeListeners()
        moment = null
        commentList?.removeAllChangeListeners()
        loadDisposable?.dispose()
        binding.keyboard.removeOnLayoutChangeListener(layoutChangeListener)
        binding.keyboard.removeCallbacks(scrollToBottomRunnable)
        // The scroll-to-comment runnable is posted only when a UUID was given, and this check
        // matches that.
        if (!scrollToCommentUuid.isNullOrEmpty()) {
            binding.recyclerView.removeCallbacks(scrollToCommentRunnable)
        }
        binding.recyclerView.removeOnScrollListener(scrollListener)
        binding.recyclerView.adapter = null
        // Any video still playing in the page is released along with the view.
        VideoPlayerManager.releaseAllVideos()
        super.onDestroyView()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 停止滑动的时刻上报
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                RalsaRix.trackClick(trackFromPath, getTrackFrom(), "scroll")
            }
        }
    }

    private fun loadMoment(id: String) {
        // Reloading the same id does nothing, which keeps listeners and header intact.
        if (moment?.momentId == id) {
            return
        }
        val realm = MainRealmHolder.obtainMainRealm()
        // The realm is refreshed so the query sees writes made just before, such as those stored
        // by a fetch.
        realm.refresh()
        val newMoment = MomentManager.queryMoments(realm, id).firstOrNull()
        moment?.removeAllChangeListeners()
        moment = newMoment
        commentList?.removeAllChangeListeners()
        // Without a local moment, all comment state is cleared and the list and keyboard are
        // hidden until a later load succeeds.
        if (newMoment == null) {
            commentList = null
            firstCommentUuid = null
            lastCommentUuid = null
            totalComments = 0
            adapter.removeAllHeaderView()
            adapter.setNewData(null)
            binding.recyclerView.visibility = View.GONE
            binding.keyboard.hideKeyboard()
            binding.keyboard.visibility = View.GONE
            return
        } else {
            binding.keyboard.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
        }
        newMoment.addChangeListener(realmChangeListener)
        // Marks logs read on load, unless this update time was already handled by the fetch or the
        // change listener.
        if (newMoment.serverUpdateTime != lastServerUpdateTime) {
            lastServerUpdateTime = newMoment.serverUpdateTime
            MomentManager.markMomentLogsRead(MainRealmHolder.obtainMainRealm(),
                newMoment.momentId, newMoment.serverUpdateTime).subscribe()
        }
        val comments = MomentManager.queryComments(newMoment)
        commentList = comments
        firstCommentUuid = comments.firstOrNull()?.commentUuid
        lastCommentUuid = comments.lastOrNull()?.commentUuid
        totalComments = comments.size
        // The comment results get the selection listener, and the header is rebuilt for the new
        // list; load more stays off until handleMomentBean enables it.
        commentList!!.addChangeListener(itemSelectListener)
        adapter.setHeaderView(createHeaderView(newMoment))
        adapter.setNewData(commentList)
        adapter.setEnableLoadMore(false)
    }

    private fun loadMoreComplete() {
        // With no comments, the header falls back to its no-comment spacing, and to its plain
        // background in the wide layout.
        if (adapter.data.isEmpty()) {
            headerView?.let {
                if (isWide) {
                    updateCommentBackground(it, 0)
                }
                updateHeaderSpacing(it, 0)
            }
        } else if (isWide) {
            // In the wide layout the last comment is rebound so its highlight follows the
            // load-more state; header rows are counted into the adapter position.
            val lastIndex = adapter.data.size - 1
            adapter.notifyItemChanged(lastIndex + adapter.headerLayoutCount)
        }
    }

    private fun isLoadMoreActive(): Boolean {
        // Returns true for either of the two footer statuses checked here; a missing footer view
        // gives false.
        return loadMoreView?.loadMoreStatus == 2 ||
                loadMoreView?.loadMoreStatus == 3
    }

    private fun scrollToBottom() {
        val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
        // The adapter position of the last comment, counting header rows; for example, 5 comments
        // and 1 header give position 5.
        val position = adapter.data.size - 1 + adapter.headerLayoutCount
        // 足够大的负偏移，确保滚动到列表最底部
        layoutManager.scrollToPositionWithOffset(position, -10000)
    }

    private fun scrollToComment() {
        val commentList = commentList ?: return
        // If the UUID is not found, indexOfFirst returns -1, so the target becomes the position
        // just before the first comment, the header with one header view.
        val targetIndex = commentList.indexOfFirst { it.commentUuid == scrollToCommentUuid }
        binding.recyclerView.smoothScrollToPosition(targetIndex + adapter.headerLayoutCount)
    }

    // #############################################################################################
    //                                         Init Views
    // #############################################################################################

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The adapter is created before loadMoment, which uses it and the lazily built selection
        // listener; the load-more view is set before the load-more listener is attached.
        loadMoreView = CustomLoadMoreView(resolveResId(AttrIds.loadMoreLayout))
        adapter = MomentPickerAdapter()
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        adapter.setOnItemLongClickListener(this)
        adapter.bindToRecyclerView(binding.recyclerView)
        adapter.setLoadMoreView(loadMoreView)
        adapter.setOnLoadMoreListener(this, binding.recyclerView)
        loadMoment(momentId)
        binding.swipeRefresh.setOnRefreshListener(this)
        fetchMomentsPending()
        // The local moment is shown first, and then the server fetch refreshes it.
        loadMomentDetail()

        // Item animations are turned off, so Realm-driven rebinds do not animate.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.addOnScrollListener(scrollListener)
        binding.recyclerView.setOnDispatchTouchEventListener(object : JTRecyclerView.OnDispatchTouchEventListener {
            override fun onInterceptTouch(ev: MotionEvent): Boolean {
                // On a touch down that hides the keyboard, the touch is intercepted so the tap
                // only closes the keyboard; all other touches use the normal interception.
                return ev.action == MotionEvent.ACTION_DOWN && binding.keyboard.hideKeyboard() || binding.recyclerView.superInterceptTouchEvent(ev)
            }
        })
        binding.keyboard.textCallback = { text -> sendComment(text) }
        // 路由参数中携带的评论 UUID
        val momentUuId = requireArguments().getString(ARG_COMMENT_UUID)
        // A comment UUID either marks a comment to scroll to or, without the scroll flag, selects
        // it as the reply target from the local list loaded just above.
        if (momentUuId != null) {
            if (requireArguments().getBoolean(ARG_SCROLL_TO_COMMENT)) {
                // 需要滚动到对应的评论位置
                scrollToCommentUuid = momentUuId
            } else {
                replyTo = commentList?.where()
                    ?.equalTo("commentUuid", momentUuId)?.findFirst()
            }
        } else {
            replyTo = null
        }
        setCommentHint(replyTo)
        // The draft for the current reply target is restored only when a local moment exists.
        moment?.let {
            binding.keyboard.text = MomentManager.getDraft(it, replyTo)
        }
        binding.keyboard.addOnLayoutChangeListener(layoutChangeListener)
        if (!scrollToCommentUuid.isNullOrEmpty()) {
            // 延迟滚动到对应的评论
            binding.recyclerView.postDelayed(scrollToCommentRunnable, 500)
        }
        // 需要时直接打开评论输入框
        if (requireArguments().getBoolean(ARG_SHOW_KEYBOARD, false)) {
            // The keyboard opens only when a local moment exists, replying to the target chosen
            // above.
            moment?.let { openCommentInput(it, replyTo) }
        }

        // The root view follows keyboard insets and their animation through one callback.
        val insetsCallback = KeyboardInsetsCallback(deferredInsetTypes = 0)
        ViewCompat.setWindowInsetsAnimationCallback(binding.root, insetsCallback)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsCallback)
    }

    override fun onBackPressedSupport(): Boolean {
        // In family mode on a narrow home layout, back returns to the moment log page if it is in
        // the stack, otherwise pops with the settings tab as result.
        if (StoreChannel.isFamilyMode() && !ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) {
            if (findFragment(MomentLogSupportFragment::class.java) != null) {
                pop()
            } else {
                NavigationUtils.popFragmentWithResult(this, MainSupportActivity.tabSettings)
            }
            return true
        }
        // Otherwise back returns to the moment list, starting one in place of this page when none
        // is in the stack; back is always consumed.
        if (findFragment(MomentListSupportFragment::class.java) != null) {
            pop()
        } else {
            startWithPopTo(MomentListSupportFragment(), MomentPickerFragment::class.java, true)
        }
        return true
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // The draft is saved whenever the page is hidden, under the current reply target.
        moment?.let { MomentManager.saveDraft(it, replyTo, binding.keyboard.text) }
    }

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Header layout, 大/小 屏切换分别优化处理
        val moment = this.moment
        // Only the wide layout rebuilds the header and rebinds all items after a configuration
        // change.
        if (isWide && moment != null) {
            adapter.setHeaderView(createHeaderView(moment))
            adapter.notifyDataSetChanged()
        }
    }

    override fun getTrackFrom(): String {
        // The fixed page name used as the source for every tracking call here.
        return FRAGMENT_NAME
    }
}
