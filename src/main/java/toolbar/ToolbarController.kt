package toolbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gallery.ImageGallery
import app.res.ViewIds
import provider.ImageLoader
import kotlin.math.abs
import kotlin.math.min

/**
 * The full-screen image viewer that an ImageEditor shows: a pager over the gallery's images, with
 * the gallery's header view laid over it. It opens from the gallery's footer view (the thumbnail
 * that was tapped) and closes back onto the thumbnail of the page shown, which attachView can
 * change; a page dragged up or down far enough closes it too.
 */
class ToolbarController(private val context: Context, private val state: ImageGallery) {

    private var items: List<Any?> = ArrayList(state.images)
    private var fragment: ViewerFragment? = null
    private val thumbnails = SparseArray<View>()
    private val disabledItems = HashSet<Int>()
    private var selectedIndex = state.selectedIndex
    private var dismissed = false

    fun show(fragmentManager: FragmentManager) {
        val viewer = ViewerFragment()
        viewer.controller = this
        fragment = viewer
        fragmentManager.beginTransaction().add(viewer, TAG).commitAllowingStateLoss()
    }

    /** Closes the viewer with the closing transition. */
    fun refresh() {
        fragment?.close()
    }

    /** Dismisses the viewer at once, with no transition. */
    fun reset() {
        fragment?.let {
            if (it.isAdded) it.dismissAllowingStateLoss()
        }
    }

    fun getSelectedIndex(): Int = selectedIndex

    /** A page that is not enabled can't be dragged to close the viewer. */
    fun setItemEnabled(index: Int, enabled: Boolean) {
        if (enabled) disabledItems.remove(index) else disabledItems.add(index)
    }

    /** Shows these items in place of the earlier ones, keeping the page index where it can. */
    fun setItems(items: List<*>) {
        this.items = ArrayList(items)
        selectedIndex = selectedIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
        fragment?.onItemsChanged()
    }

    /** The view that the page at index closes onto. */
    fun attachView(view: View, index: Int) {
        thumbnails.put(index, view)
    }

    private fun thumbnailAt(index: Int): View? {
        return thumbnails.get(index) ?: if (index == state.selectedIndex) state.footerView else null
    }

    private fun onDismissed() {
        if (dismissed) return
        dismissed = true
        fragment = null
        state.itemDecoration?.onDismiss()
    }

    private inner class PageAdapter : RecyclerView.Adapter<PageHolder>() {
        override fun getItemCount(): Int = items.size

        override fun getItemViewType(position: Int): Int = state.getViewType.getViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val view = state.createItemView.createItemView(parent.context, viewType)
            view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return PageHolder(view)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            @Suppress("UNCHECKED_CAST")
            (state.imageLoader as ImageLoader<Any?>).load(holder.itemView, items[position])
        }
    }

    private class PageHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The root of the viewer: it takes a mostly vertical drag of one finger from its pages, unless a
     * page asked it not to (a zoomed image does), and moves the pager with it.
     */
    private inner class ViewerLayout(context: Context) : FrameLayout(context) {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var dragging = false
        var onDrag: ((Float, Float) -> Unit)? = null
        var onDragStarted: (() -> Boolean)? = null
        var onDragReleased: ((Float) -> Unit)? = null

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.rawX - downX
                    val dy = ev.rawY - downY
                    if (!dragging && ev.pointerCount == 1 && abs(dy) > touchSlop && abs(dy) > abs(dx) * 2) {
                        dragging = onDragStarted?.invoke() == true
                    }
                }
            }
            return dragging
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!dragging) return event.actionMasked == MotionEvent.ACTION_DOWN
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> onDrag?.invoke(event.rawX - downX, event.rawY - downY)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    onDragReleased?.invoke(event.rawY - downY)
                }
            }
            return true
        }
    }

    class ViewerFragment : DialogFragment() {
        internal var controller: ToolbarController? = null
        private var root: View? = null
        private var pager: ViewPager2? = null
        private var indicator: TextView? = null
        private var background: ColorDrawable? = null
        private var animator: ValueAnimator? = null
        private var closing = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    close()
                }
                keyCode == KeyEvent.KEYCODE_BACK
            }
            return dialog
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val controller = controller ?: return null
            val state = controller.state
            val layout = controller.ViewerLayout(inflater.context)
            background = ColorDrawable(state.backgroundColor).also {
                it.alpha = 0
                layout.background = it
            }
            val pager = ViewPager2(inflater.context)
            pager.id = ViewIds.view_pager
            pager.adapter = controller.PageAdapter()
            pager.setCurrentItem(controller.selectedIndex, false)
            pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    if (position == controller.selectedIndex) return
                    controller.selectedIndex = position
                    updateIndicator()
                    state.itemListener?.onPageSelected(position)
                }
            })
            layout.addView(pager, FrameLayout.LayoutParams(MATCH, MATCH))
            this.pager = pager
            state.headerView?.let { header ->
                (header.parent as? ViewGroup)?.removeView(header)
                layout.addView(header, FrameLayout.LayoutParams(MATCH, MATCH))
            }
            if (state.dotsVisible) {
                indicator = TextView(inflater.context).also {
                    it.setTextColor(0xFFFFFFFF.toInt())
                    val params = FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                    params.bottomMargin = (24 * resources.displayMetrics.density).toInt()
                    layout.addView(it, params)
                }
                updateIndicator()
            }
            layout.onDragStarted = {
                val started = !closing && animator == null &&
                    !controller.disabledItems.contains(controller.selectedIndex)
                if (started) state.touchListener?.onDragStart(layout)
                started
            }
            layout.onDrag = { dx, dy -> followDrag(dx, dy) }
            layout.onDragReleased = { dy ->
                state.touchListener?.onDragEnd(layout)
                if (abs(dy) > layout.height * CLOSE_FRACTION) close() else springBack()
            }
            root = layout
            return layout
        }

        override fun onStart() {
            super.onStart()
            val controller = controller
            if (controller == null) {
                // Made again from saved state, with no gallery to show.
                dismissAllowingStateLoss()
                return
            }
            dialog?.window?.let { window ->
                window.setLayout(MATCH, MATCH)
                window.setBackgroundDrawable(ColorDrawable(0))
                if (controller.state.overlayVisible) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    open()
                    return true
                }
            })
        }

        internal fun onItemsChanged() {
            val controller = controller ?: return
            pager?.adapter?.notifyDataSetChanged()
            if (controller.items.isNotEmpty()) pager?.setCurrentItem(controller.selectedIndex, false)
            updateIndicator()
        }

        private fun updateIndicator() {
            val controller = controller ?: return
            indicator?.text = "${controller.selectedIndex + 1}/${controller.items.size}"
        }

        private fun open() {
            val controller = controller ?: return
            val root = root ?: return
            val pager = pager ?: return
            val listener = controller.state.touchListener
            listener?.onTransitionStart(root, false)
            val from = pagerTransformOnto(controller.thumbnailAt(controller.selectedIndex))
            if (from != null) {
                pager.pivotX = 0f
                pager.pivotY = 0f
                pager.scaleX = from[0]
                pager.scaleY = from[1]
                pager.translationX = from[2]
                pager.translationY = from[3]
            }
            animateTo(floatArrayOf(1f, 1f, 0f, 0f), 255, 1f) {
                listener?.onTransitionEnd(root, false)
            }
        }

        /** Closes with the closing transition; a second call while closing does nothing. */
        internal fun close() {
            val controller = controller ?: return
            if (closing) return
            val root = root
            val pager = pager
            if (root == null || pager == null || !isAdded) {
                dismissAllowingStateLoss()
                return
            }
            closing = true
            val listener = controller.state.touchListener
            listener?.onTransitionStart(root, true)
            val to = pagerTransformOnto(controller.thumbnailAt(controller.selectedIndex))
            val pagerAlpha = if (to == null) 0f else 1f
            if (to != null) {
                // The drag may have moved the pager; the pivot goes back to its corner without a jump.
                keepPlaceWithPivotAtCorner(pager)
            }
            animateTo(to ?: floatArrayOf(pager.scaleX, pager.scaleY, pager.translationX, pager.translationY), 0, pagerAlpha) {
                listener?.onTransitionEnd(root, true)
                dismissAllowingStateLoss()
            }
        }

        private fun followDrag(dx: Float, dy: Float) {
            val root = root ?: return
            val pager = pager ?: return
            val height = root.height.coerceAtLeast(1)
            val fraction = min(abs(dy) / height, 1f)
            val scale = 1f - fraction / 2
            pager.pivotX = pager.width / 2f
            pager.pivotY = pager.height / 2f
            pager.scaleX = scale
            pager.scaleY = scale
            pager.translationX = dx * scale
            pager.translationY = dy
            background?.alpha = (255 * (1f - fraction)).toInt()
        }

        private fun springBack() {
            val controller = controller ?: return
            val root = root ?: return
            val pager = pager ?: return
            keepPlaceWithPivotAtCorner(pager)
            animateTo(floatArrayOf(1f, 1f, 0f, 0f), 255, 1f) {
                controller.state.touchListener?.onTransitionEnd(root, false)
            }
        }

        /** Moves the pivot to the pager's corner, changing the translation so nothing moves. */
        private fun keepPlaceWithPivotAtCorner(pager: View) {
            val px = pager.pivotX
            val py = pager.pivotY
            pager.translationX += px * (1 - pager.scaleX)
            pager.translationY += py * (1 - pager.scaleY)
            pager.pivotX = 0f
            pager.pivotY = 0f
        }

        /**
         * The scale x, scale y, translation x and translation y (pivot at the pager's corner) that
         * lay the page's media, fitted into the pager, over the thumbnail; null when the
         * thumbnail is not on screen.
         */
        private fun pagerTransformOnto(thumbnail: View?): FloatArray? {
            val controller = controller ?: return null
            val pager = pager ?: return null
            if (thumbnail == null || !thumbnail.isAttachedToWindow || !thumbnail.isShown) return null
            if (pager.width == 0 || pager.height == 0 || thumbnail.width == 0 || thumbnail.height == 0) return null
            val thumbOnScreen = IntArray(2).also { thumbnail.getLocationOnScreen(it) }
            val pagerOnScreen = IntArray(2)
            (pager.parent as View).getLocationOnScreen(pagerOnScreen)
            val media = fitInto(controller.state.getViewSize.getViewSize(controller.selectedIndex), pager.width, pager.height)
            val scaleX = thumbnail.width.toFloat() / media.width()
            val scaleY = thumbnail.height.toFloat() / media.height()
            val left = thumbOnScreen[0] - pagerOnScreen[0] - media.left * scaleX
            val top = thumbOnScreen[1] - pagerOnScreen[1] - media.top * scaleY
            return floatArrayOf(scaleX, scaleY, left, top)
        }

        private fun animateTo(to: FloatArray, backgroundAlpha: Int, pagerAlpha: Float, onEnd: () -> Unit) {
            val pager = pager ?: return
            animator?.cancel()
            val from = floatArrayOf(pager.scaleX, pager.scaleY, pager.translationX, pager.translationY)
            val fromBackground = background?.alpha ?: 255
            val fromAlpha = pager.alpha
            val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION)
            animator.addUpdateListener {
                val f = it.animatedValue as Float
                pager.scaleX = from[0] + (to[0] - from[0]) * f
                pager.scaleY = from[1] + (to[1] - from[1]) * f
                pager.translationX = from[2] + (to[2] - from[2]) * f
                pager.translationY = from[3] + (to[3] - from[3]) * f
                pager.alpha = fromAlpha + (pagerAlpha - fromAlpha) * f
                background?.alpha = (fromBackground + (backgroundAlpha - fromBackground) * f).toInt()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (this@ViewerFragment.animator === animation) this@ViewerFragment.animator = null
                    if (!cancelled) onEnd()
                }
            })
            this.animator = animator
            animator.start()
        }

        override fun onDestroyView() {
            animator?.cancel()
            animator = null
            controller?.state?.headerView?.let { header -> (header.parent as? ViewGroup)?.removeView(header) }
            root = null
            pager = null
            indicator = null
            super.onDestroyView()
        }

        override fun onDestroy() {
            super.onDestroy()
            controller?.onDismissed()
        }
    }

    companion object {
        private const val TAG = "image_viewer"
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
        private const val DURATION = 250L

        /** How far, as a part of the viewer's height, a page is dragged to close the viewer. */
        private const val CLOSE_FRACTION = 0.15f

        /** The rect of a width x height media fitted into the box and centred; all of it when unknown. */
        private fun fitInto(size: IntArray?, boxWidth: Int, boxHeight: Int): Rect {
            if (size == null || size.size < 2 || size[0] <= 0 || size[1] <= 0) return Rect(0, 0, boxWidth, boxHeight)
            val scale = min(boxWidth.toFloat() / size[0], boxHeight.toFloat() / size[1])
            val width = (size[0] * scale).toInt().coerceAtLeast(1)
            val height = (size[1] * scale).toInt().coerceAtLeast(1)
            val left = (boxWidth - width) / 2
            val top = (boxHeight - height) / 2
            return Rect(left, top, left + width, top + height)
        }
    }
}
