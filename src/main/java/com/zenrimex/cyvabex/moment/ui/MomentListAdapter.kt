/*
 * Binds a feed of moment items into a multi-type RecyclerView list. Each row gets a photos, movie,
 * doc or link layout, plus a wide variant of each when the tablet resource reaches its threshold.
 * convert dispatches on view type to the media binder, then binds author, text, time, likes and
 * comments, and finally recomputes the bottom margin from the visibility those binders left
 * behind. convertPayloads offers a cheaper path that either refreshes only the "view all comments"
 * colour or rebinds everything except media and content text. Taps, long presses and child clicks
 * are forwarded to the optional CommentActionListener, and DiffCallback matches rows by momentId.
 */
package com.zenrimex.cyvabex.moment.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.listener.ItemCallback
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zenrimex.cyvabex.moment.view.MomentCommentFlexboxLayout
import com.zenrimex.cyvabex.moment.view.MomentLikedFlexboxLayout
import com.zenrimex.cyvabex.moment.view.MomentMovieView
import com.zenrimex.cyvabex.moment.view.MomentPhotosView
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTLinkedTextView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import app.util2.DensityUtils
import app.util2.StoreChannel
import app.image.GlideHelper
import io.realm.RealmResults
import app.media3.MomentComment
import app.media3.MomentItem
import app.moment.MomentManager
import app.moment.isSelfLike
import app.moment.momentUserName
import com.bumptech.glide.request.target.DrawableImageViewTarget
import app.system.AppUtils
import app.calllog2.SystemMessageSpans

/**
 * 动态列表适配器 支持多种类型的moment item
 */
open class MomentListAdapter(
        data: List<MomentItem>,
        private val context: Context,
        // 有新评论的动态ID
        private val unreadCommentLogMomentIdList: List<String>,
        private val listener: CommentActionListener?,
        private val viewAttachedToWindow: (BaseViewHolder) -> Unit
) : BaseMultiItemQuickAdapter<MomentItem, BaseViewHolder>(data),
        BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Filled by initSpanCount with the screen height when the adapter is constructed, and read
     * back through getSpanCount.
     */
    private var spanCount = 0

    init {
        // Runs before the item types are registered and only reads the screen height from the
        // given context.
        initSpanCount(context)

        // 宽屏使用单独的item type，布局与普通类型相同
        addItemType(MOMENT_TYPE_PHOTOS, R.layout.item_moment_photos)
        addItemType(MOMENT_TYPE_MOVIE, R.layout.item_moment_movie)
        addItemType(MOMENT_TYPE_DOC, R.layout.item_moment_doc)
        addItemType(MOMENT_TYPE_LINK, R.layout.item_moment_link)
        // Wide types reuse the same layouts, so only the view type number separates phone rows
        // from tablet rows in the RecyclerView pool.
        addItemType(MOMENT_TYPE_PHOTOS_WIDE, R.layout.item_moment_photos)
        addItemType(MOMENT_TYPE_MOVIE_WIDE, R.layout.item_moment_movie)
        addItemType(MOMENT_TYPE_DOC_WIDE, R.layout.item_moment_doc)
        addItemType(MOMENT_TYPE_LINK_WIDE, R.layout.item_moment_link)
    }

    override fun convert(helper: BaseViewHolder, moment: MomentItem) {
        when (helper.itemViewType) {
            MOMENT_TYPE_PHOTOS, MOMENT_TYPE_PHOTOS_WIDE -> {
                bindPhotos(helper, moment)
            }
            MOMENT_TYPE_MOVIE, MOMENT_TYPE_MOVIE_WIDE -> {
                bindMovie(helper, moment)
            }
            MOMENT_TYPE_LINK, MOMENT_TYPE_LINK_WIDE -> {
                bindLinkCard(helper, moment)
            }
        }
        // These shared binders run for every view type after the media binder.
        bindAuthor(helper, moment)
        bindContentText(helper, moment)
        bindTime(helper, moment)
        bindLikes(helper, moment)
        bindComments(helper, moment)
        // Must stay last, because it reads the visibility of the like and comment views that
        // bindLikes and bindComments just set.
        adjustBottomMargin(helper)
    }

    companion object {
        const val MOMENT_TYPE_PHOTOS = 1
        const val MOMENT_TYPE_MOVIE = 2
        const val MOMENT_TYPE_DOC = 3
        const val MOMENT_TYPE_LINK = 4
        const val MOMENT_TYPE_PHOTOS_WIDE = 10
        const val MOMENT_TYPE_MOVIE_WIDE = 11
        const val MOMENT_TYPE_DOC_WIDE = 12
        const val MOMENT_TYPE_LINK_WIDE = 13

        // 只更新“查看全部评论”显示的payload
        const val VIEW_ALL_COMMENT = "ViewAllComment"
    }

    override fun getItemViewType(position: Int): Int {
        // The resource is read on every call. When its value is 840 or more, each base type is
        // remapped to its wide twin, e.g. MOMENT_TYPE_MOVIE (2) becomes MOMENT_TYPE_MOVIE_WIDE
        // (11). Any other type passes through unchanged.
        val isTablet = context.resources.getInteger(R.integer.moment_list_isTablet) >= 840
        return if (isTablet) {
            when (super.getItemViewType(position)) {
                MOMENT_TYPE_PHOTOS -> MOMENT_TYPE_PHOTOS_WIDE
                MOMENT_TYPE_MOVIE -> MOMENT_TYPE_MOVIE_WIDE
                MOMENT_TYPE_DOC -> MOMENT_TYPE_DOC_WIDE
                MOMENT_TYPE_LINK -> MOMENT_TYPE_LINK_WIDE
                else -> super.getItemViewType(position)
            }
        } else {
            super.getItemViewType(position)
        }
    }

    private fun bindAuthor(helper: BaseViewHolder, item: MomentItem) {
        val avatar: AvatarView = helper.getView(R.id.avatar)
        avatar.setSession(item)

        val nickName: JTNameTextView = helper.getView(R.id.name)
        nickName.text = item.momentUserName
        nickName.setStatusObject(item)
    }

    private fun bindContentText(helper: BaseViewHolder, item: MomentItem) {
        val text = item.text
        // setGone shows the view only when the text has non-blank content, so null or
        // whitespace-only text hides it.
        helper.setGone(R.id.tvContent, !text.isNullOrBlank())
        helper.getView<JTLinkedTextView>(R.id.contentTextView)
                .setText(item.text)
    }

    /**
     * 绑定时间信息
     */
    private fun bindTime(helper: BaseViewHolder, item: MomentItem) {
        // A null or blank momentId marks a moment that has no server id yet, so the "sending"
        // label replaces the relative time.
        if (item.momentId.isNullOrBlank()) {
            helper.setText(R.id.timeTextView, mContext.getString(R.string.Moment_Sending))
        } else {
            helper.setText(R.id.timeTextView, SystemMessageSpans.formatRelativeTime(mContext, item.createTime, false))
        }
    }

    /**
     * 绑定点赞信息
     */
    private fun bindLikes(helper: BaseViewHolder, item: MomentItem) {
        val likes = item.likeList
        val likesFlex = helper.getView<MomentLikedFlexboxLayout>(R.id.momentLikeFlexView)

        // In kids mode a like is kept only if it is the current user's own or its friend reports
        // isFriend() true. A null friend drops the like. Otherwise the full list is used.
        val data = if (StoreChannel.isKidsMode()) {
            // Kids 模式下只显示自己赞的，以及自己好友赞的点赞
            likes.filter {
                it.isSelfLike || it.friend?.isFriend() == true
            }
        } else {
            likes
        }

        // The like row is hidden whenever the filtered list is empty, even if the original list
        // had entries.
        helper.setGone(R.id.favoriteLayout, data.isNotEmpty())
        likesFlex.setMomentLikes(data)
    }

    override fun convertPayloads(helper: BaseViewHolder, moment: MomentItem, payloads: List<Any?>) {
        // 查看所有评论，不需要更新所有内容
        if (payloads.size == 1 && payloads.contains(VIEW_ALL_COMMENT)) {
            updateViewAllCommentView(helper, moment)
        } else {
            // The partial rebind skips the media views and the content text, so payload updates
            // never refresh them.
            bindAuthor(helper, moment)
            bindTime(helper, moment)
            bindLikes(helper, moment)
            bindComments(helper, moment)
            adjustBottomMargin(helper)
        }
    }

    /**
     * 点赞和评论都不显示时增加底部的间距，否则为0
     */
    private fun adjustBottomMargin(helper: BaseViewHolder) {
        val favoriteLayout = helper.getView<View>(R.id.favoriteLayout)
        val commentFlex = helper.getView<View>(R.id.momentCommentFlexView)
        val containerLayout = helper.getView<View>(R.id.containerLayout)
        val hasLikes = favoriteLayout.visibility == View.VISIBLE
        val hasComments = commentFlex.visibility == View.VISIBLE
        var marginBottom = 0
        // The margin is non-zero only when both likes and comments are hidden; its size comes from
        // the theme attribute.
        if (!hasLikes) {
            if (!hasComments) marginBottom = DensityUtils.getAttrDimension(containerLayout.context, R.attr.moment_list_item_padding_bottom_more).toInt()
        }
        val layoutParams = containerLayout.layoutParams as ViewGroup.MarginLayoutParams
        // layoutParams is reassigned only when the value actually changes, which avoids requesting
        // a layout on every bind.
        if (layoutParams.bottomMargin != marginBottom) {
            layoutParams.bottomMargin = marginBottom
            containerLayout.layoutParams = layoutParams
        }
    }

    private fun bindComments(helper: BaseViewHolder, item: MomentItem) {
        // Empty item.texts hides the comment area without querying MomentManager at all.
        if (item.texts.isEmpty()) {
            helper.setGone(R.id.momentCommentFlexView, false)
            return
        }
        val comments = MomentManager.queryComments(item)
        // The queried result can still be empty, in which case the view stays hidden and nothing
        // else is set.
        helper.setGone(R.id.momentCommentFlexView, comments.isNotEmpty())
        if (comments.isEmpty()) return
        val view: MomentCommentFlexboxLayout = helper.getView(R.id.momentCommentFlexView)
        view.setMomentComments(comments)
        // Passing the already fetched view skips the default parameter's second lookup.
        updateViewAllCommentView(helper, item, view)

        // A new callback is installed on each bind so it captures the current item. Bound and
        // unbound events both go to onCommentClick, selection goes to onCommentLongClick, and
        // onItemRecycled reports the moment itself with position 0.
        view.setCallBack(object : ItemCallback {
            override fun onItemBound(view: View, comment: MomentComment) {
                listener?.onCommentClick(view, comment)
            }

            override fun onItemUnbound(view: View, comment: MomentComment) {
                listener?.onCommentClick(view, comment)
            }

            override fun onItemRecycled(view: View) {
                listener?.onMomentChildClick(view, item, 0)
            }

            override fun onItemSelected(view: View, comment: MomentComment) {
                listener?.onCommentLongClick(view, comment)
            }
        })
    }

    private fun bindMovie(helper: BaseViewHolder, item: MomentItem) {
        val id = R.id.movieView
        val view: MomentMovieView = helper.getView(id)

        // 根据视频的宽高比调整view的比例
        val movieView: ConstraintLayout = view.parent as ConstraintLayout
        // Cloning the parent's current constraints keeps all other constraints intact, so applying
        // the set changes only the movie view's ratio.
        val constraintSet = ConstraintSet()
        constraintSet.clone(movieView)
        // Only the first file is read, for both the ratio and the content. The clamped ratio is
        // converted to a string because setDimensionRatio takes a ratio string.
        val ratio = item.fileList[0].let { MomentManager.clampAspectRatio(width = it.width, height = it.height) }
        constraintSet.setDimensionRatio(id, ratio.toString())
        constraintSet.applyTo(movieView)

        view.setMomentFile(item.fileList[0])

        // Registers the movie view as a child click target, so taps reach onItemChildClick.
        helper.addOnClickListener(id)
    }

    private fun bindPhotos(helper: BaseViewHolder, item: MomentItem) {
        val view: MomentPhotosView = helper.getView(R.id.photosView)
        view.setPhotos(item.fileList, object : MomentPhotosView.PhotoClickListener {
            override fun onPhotoClick(position: Int) {
                // The tapped photo's index is passed through, unlike other child clicks, which
                // always pass 0.
                listener?.onMomentChildClick(view, item, position)
            }
        })
    }

    private fun bindLinkCard(helper: BaseViewHolder, item: MomentItem) {
        // The placeholder drawable is resolved from a theme attribute and is shown both while
        // loading and when the load fails.
        val placeholder = AppCompatResources.getDrawable(
            mContext, DensityUtils.getAttrResourceId(mContext, R.attr.moment_link_placeholder)
        )
        val imageView: ImageView = helper.getView(R.id.linkCover)
        GlideHelper.withView(imageView)
                .load(item.link.link)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .into(DrawableImageViewTarget(imageView))

        // A null title falls back to the link's domain. Taps on linkLayout are routed through
        // onItemChildClick.
        helper.setText(R.id.linkTitle, item.link.title ?: item.link.domain)
                .addOnClickListener(R.id.linkLayout)
    }

    fun getSpanCount(): Int {
        return spanCount
    }

    fun initSpanCount(context: Context) {
        spanCount = AppUtils.getScreenHeight(context)
    }

    /**
     * 按该动态的未读评论数更新“查看全部评论”的显示
     */
    private fun updateViewAllCommentView(helper: BaseViewHolder, item: MomentItem, flex: MomentCommentFlexboxLayout = helper.getView<MomentCommentFlexboxLayout>(R.id.momentCommentFlexView)) {
        // Returns early when the comment flex view has no "more" view, leaving nothing to
        // recolour.
        if (!flex.hasMoreView()) return
        // Counts how many times this moment's id appears in the list. For example, ids [a, b, a]
        // give 2 for moment a, and an id that is absent gives 0.
        val unreadCount = unreadCommentLogMomentIdList.count { it == item.momentId }
        flex.updateMoreColor(unreadCount)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Looks the item up by adapter position and always passes position 0 to the listener.
        listener?.onMomentChildClick(view, adapter.getItem(position) as MomentItem, 0)
    }

    /**
     * Receives every user action from the rows. The adapter holds it as nullable and calls it with
     * ?., so with no listener those actions are ignored.
     */
    interface CommentActionListener {
        fun onCommentLongClick(view: View, comment: MomentComment)
        fun onCommentClick(view: View, comment: MomentComment)
        fun onMomentChildClick(view: View?, item: MomentItem, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val baseViewHolder = super.onCreateViewHolder(parent, viewType)
        // All eight registered types get the same child click ids once per created holder rather
        // than on every bind.
        when (viewType) {
            MOMENT_TYPE_PHOTOS, MOMENT_TYPE_MOVIE, MOMENT_TYPE_DOC, MOMENT_TYPE_LINK,
            MOMENT_TYPE_PHOTOS_WIDE, MOMENT_TYPE_MOVIE_WIDE, MOMENT_TYPE_DOC_WIDE, MOMENT_TYPE_LINK_WIDE -> {
                baseViewHolder.addOnClickListener(R.id.avatar)
                baseViewHolder.addOnClickListener(R.id.moreLayout)
                baseViewHolder.addOnClickListener(R.id.momentLikeFlexView)
            }
        }
        return baseViewHolder
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // super runs first, then the constructor's callback receives the attached holder.
        viewAttachedToWindow(holder)
    }

    /**
     * Rows are matched by momentId, so two items whose ids are both null count as the same item.
     * areContentsTheSame always returns true, so matched rows get no change events; only inserts,
     * removals and moves are dispatched.
     */
    class DiffCallback(newMomentList: RealmResults<MomentItem>) : BaseQuickDiffCallback<MomentItem>(newMomentList) {
        override fun areItemsTheSame(oldItem: MomentItem, newItem: MomentItem): Boolean {
            return oldItem.momentId == newItem.momentId
        }

        override fun areContentsTheSame(oldItem: MomentItem, newItem: MomentItem): Boolean {
            return true
        }
    }
}
