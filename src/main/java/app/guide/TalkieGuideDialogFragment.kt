/*
 * Shows a bottom-sheet guide of pages, some offering up to two permission checkboxes, and reports
 * through a fragment result whether the user finished it. onCreate builds the page list,
 * optionally narrowed by ids from the arguments, and onViewCreated caps the pager height and wires
 * the two buttons. The action button first requests the permissions behind any visible, checked
 * checkbox on the current page. Only after those results arrive does it move to the next page, or
 * on the last page report true and dismiss. Cancelling reports false, and the adapter hands
 * downward drags at the top of a page to the sheet.
 */
package app.guide

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding2.ViewBindingDelegate
import app.dialog.BaseConfirmDialogFragment
import app.util2.DensityUtils
import app.util2.OverlayPermissionUtils
import util.PermissionHelper
import app.util2.applyTouchFeedback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenrimex.cyvabex.utils.DialogUtils
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.R
import com.cyvabex.databinding.DialogFragmentTalkieGuideBinding
import com.trello.rxlifecycle4.android.FragmentEvent
import kotlin.math.abs
import account.ViewClickObservables

class TalkieGuideDialogFragment : BaseConfirmDialogFragment() {

    private val binding: DialogFragmentTalkieGuideBinding by ViewBindingDelegate()

    /**
     * Set once in onCreate and read by index with the pager's current item, so it must match the
     * adapter's data page for page.
     */
    private lateinit var guideListItems: List<GuideItem>

    /**
     * Keeps the action button label in step with the page shown, since pages change only through
     * setCurrentItem.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateActionText(position)
        }
    }

    override fun isBottomSheet(): Boolean = true

    override fun getLayoutId(): Int = R.layout.dialog_fragment_talkie_guide

    override fun getTrackFrom(): String = ""

    /**
     * Back press or an outside touch lands here; dismissAllowingStateLoss on completion does not
     * cancel, so the true result is not overwritten by this false one.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        setCompleteResult(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is rebuilt on each creation, so each permission's show flag reflects grant
        // state at that moment.
        val guideItems = createGuideItems(requireContext())
        // Filtering keeps the order of createGuideItems, not the order of the ids: ids [4, 2] give
        // pages 2 then 4. Missing ids (null array) keep all four pages.
        guideListItems = arguments?.getIntArray(ARG_GUIDE_ITEM_IDS)?.let { ids ->
            guideItems.filter { it.id in ids }
        } ?: guideItems
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        // The cap needs the root's real height, so it is applied now only if a layout pass has
        // finished with none pending. Otherwise it waits for the next one. Example: root 2000px,
        // top space 150px, learn-more 120px and 100dp at density 3 (300px) give a cap of 1430px.
        if (binding.clRoot.isLaidOut && !binding.clRoot.isLayoutRequested) {
            (binding.vpGuideDetail.layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxHeight =
                binding.clRoot.height - DensityUtils.resolveAttrDimension(
                    binding.clRoot.context,
                    R.attr.talkieGuideTopSpace
                ).toInt() - binding.tvLearnMore.height - DensityUtils.dp2px(
                    binding.clRoot.context,
                    100f
                )
            // Reassigning the same params object is what makes the view request a new layout with
            // the changed cap.
            binding.vpGuideDetail.layoutParams = binding.vpGuideDetail.layoutParams
        } else {
            binding.clRoot.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the cap is computed on the first layout change only, not on
                    // every later relayout.
                    v.removeOnLayoutChangeListener(this)
                    (binding.vpGuideDetail.layoutParams as ConstraintLayout.LayoutParams).matchConstraintMaxHeight =
                        binding.clRoot.height - DensityUtils.resolveAttrDimension(
                            binding.clRoot.context,
                            R.attr.talkieGuideTopSpace
                        ).toInt() - binding.tvLearnMore.height - DensityUtils.dp2px(
                            binding.clRoot.context,
                            100f
                        )
                    binding.vpGuideDetail.layoutParams = binding.vpGuideDetail.layoutParams
                }
            })
        }

        // Swiping is off, so a page can only be left through the action button and its permission
        // handling.
        binding.vpGuideDetail.isUserInputEnabled = false
        binding.vpGuideDetail.registerOnPageChangeCallback(pageChangeCallback)
        // The cast throws if the dialog is not a BottomSheetDialog; the adapter needs it to
        // forward drags.
        binding.vpGuideDetail.adapter = GuideListAdapter(data = guideListItems, dialog = dialog as BottomSheetDialog)

        binding.tvAction.applyTouchFeedback()

        ViewClickObservables.clicks(binding.tvLearnMore)
            .doOnNext {
                // Opens the link string of whichever page is showing at click time.
                WebViewActivity.start(
                    requireContext(),
                    getString(guideListItems[binding.vpGuideDetail.currentItem].guideUrlResId)
                )
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        ViewClickObservables.clicks(binding.tvAction)
            .doOnNext {
                // Order matters: the first checkbox is handled before the second, and the page
                // only moves on here when neither is visible and checked. Otherwise the permission
                // callbacks move it on after the request returns.
                if (tryHandleAudioStep()) {
                    return@doOnNext
                }
                if (tryHandleNotificationStep()) {
                    return@doOnNext
                }
                // Example: with 4 pages, index 3 is the last, so the click reports completion and
                // closes instead of advancing.
                if (binding.vpGuideDetail.currentItem == guideListItems.size - 1) {
                    setCompleteResult(true)
                    dismissAllowingStateLoss()
                } else {
                    goToNextPage()
                }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onDestroyView() {
        // Unregistered before the view is torn down, because the callback reads and writes binding
        // views.
        binding.vpGuideDetail.unregisterOnPageChangeCallback(pageChangeCallback)
        super.onDestroyView()
    }

    /**
     * Uses the first checkbox of the current page and the type of that page's first permission
     * item, whatever it is. On the page with id 3 that is notifications. Returns true when a
     * request was started, so the caller must not advance itself.
     */
    private fun tryHandleAudioStep(): Boolean {
        val cbPermission = findCheckBox(R.id.cb_permission1)
        if (cbPermission.visibility == View.VISIBLE && cbPermission.isChecked) {
            // The non-null assertion holds because a visible first checkbox only comes from a page
            // whose permission list has at least one shown item.
            val permissionItems = guideListItems[binding.vpGuideDetail.currentItem].permissionItems!!
            requestPermissionForType(permissionItems[0].permissionType)
                .doOnNext {
                    onPermissionChecked(it)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
            return true
        }
        return false
    }

    /**
     * Same pattern as the first step, for the second checkbox and the second permission item,
     * which only the page with id 3 has.
     */
    private fun tryHandleNotificationStep(): Boolean {
        val cb = findCheckBox(R.id.cb_permission2)
        if (cb.visibility == View.VISIBLE && cb.isChecked) {
            val permissionItems = guideListItems[binding.vpGuideDetail.currentItem].permissionItems!!
            requestPermissionForType(permissionItems[1].permissionType)
                .doOnNext {
                    onNotificationChecked(it)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
            return true
        }
        return false
    }

    // 1: record audio, 2: notifications, 3: draw over other apps
    private fun requestPermissionForType(type: Int): io.reactivex.rxjava3.core.Observable<Boolean> {
        // Types 1 and 2 reduce the permission result to its granted flag; any unknown type emits a
        // single false, so the chain still continues.
        return when (type) {
            1 -> PermissionHelper.requestAudio(this)
                .map { it.granted }

            2 -> PermissionHelper.requestNotification(this)
                .map { it.granted }

            3 -> DialogUtils.requestDrawOverlayPermission(this)
            else -> io.reactivex.rxjava3.core.Observable.just(false)
        }
    }

    private fun findCheckBox(id: Int): CheckBox {
        // ViewPager2 hosts its pages in an internal RecyclerView child, which is needed to look up
        // the bound page view. first throws if no such child exists.
        val recyclerView = binding.vpGuideDetail.children.first { it is RecyclerView } as RecyclerView
        // The non-null cast throws if the current page holds no view with this id.
        return (binding.vpGuideDetail.adapter as GuideListAdapter)
            .getViewByPosition(recyclerView, binding.vpGuideDetail.currentItem, id) as CheckBox
    }

    /**
     * Runs after the first permission request returns. It then tries the second checkbox, so one
     * click can chain both requests before the page moves on.
     */
    private fun onPermissionChecked(granted: Boolean) {
        if (tryHandleNotificationStep()) {
            return
        }
        if (binding.vpGuideDetail.currentItem == guideListItems.size - 1) {
            setCompleteResult(true)
            dismissAllowingStateLoss()
        } else {
            goToNextPage()
        }
    }

    /**
     * Last link of the chain: after the second request returns, the guide finishes or advances
     * just as a plain click would.
     */
    private fun onNotificationChecked(granted: Boolean) {
        if (binding.vpGuideDetail.currentItem == guideListItems.size - 1) {
            setCompleteResult(true)
            dismissAllowingStateLoss()
        } else {
            goToNextPage()
        }
    }

    private fun setCompleteResult(isComplete: Boolean) {
        // The key comes from the arguments, defaulting to REQUEST_KEY_TALKIE_GUIDE. Since show
        // adds this dialog to the caller's childFragmentManager, the listener must be registered
        // on that manager.
        parentFragmentManager.setFragmentResult(
            requireArguments().getString(ARG_REQUEST_KEY, REQUEST_KEY_TALKIE_GUIDE),
            bundleOf(ARG_RESULT_KEY_GUIDE_COMPLETE to isComplete)
        )
    }

    private fun goToNextPage() {
        binding.vpGuideDetail.setCurrentItem(binding.vpGuideDetail.currentItem + 1, true)
    }

    private fun updateActionText(position: Int) {
        binding.tvAction.text = if (guideListItems.size == 1) {
            getString(R.string.talkie_guide_got_it)
        } else if (position == guideListItems.size - 1 && guideListItems[position].id == 4) {
            getString(R.string.talkie_guide_ready_to_talk)
        } else {
            "${getString(R.string.talkie_guide_got_it)} (${position + 1}/${guideListItems.size})"
        }
    }

    /**
     * Binds each guide page and makes its scroll view yield downward drags to the bottom sheet.
     */
    class GuideListAdapter(data: List<GuideItem>, val dialog: BottomSheetDialog) :
        BaseQuickAdapter<GuideItem, BaseViewHolder>(R.layout.item_talkie_guide, data) {

        private val touchSlop = ViewConfiguration.get(dialog.context).scaledTouchSlop

        /**
         * Largest count of shown permission options on any one page, which picks the visibility
         * scheme in convert. Example: audio granted, notifications off, overlay allowed gives 0
         * and 1, so 1.
         */
        private val maxOptionCount = data.maxOfOrNull { guideItem ->
            guideItem.permissionItems?.count { it.shouldShow } ?: 0
        } ?: 0

        override fun convert(holder: BaseViewHolder, item: GuideItem) {
            holder.setImageResource(R.id.img_top, item.imageResId)
                .setText(R.id.tv_title, item.titleResId)
                .setText(R.id.tv_content, item.descResId)

            // Each flag records whether that slot's permission is shown, and feeds the visibility
            // choice below. Text and icon are only set for shown slots.
            var hasShow1 = false
            var hasShow2 = false
            val permissionItems = item.permissionItems
            if (permissionItems != null) {
                if (permissionItems.isNotEmpty()) {
                    val p = permissionItems[0]
                    hasShow1 = p.shouldShow
                    if (p.shouldShow) {
                        holder.setText(R.id.tv_permission1, p.descResId)
                            .getView<VectorCompatTextView>(R.id.tv_permission1)
                            .setVectorDrawableStart(p.iconResId)
                    }
                }
                if (permissionItems.size > 1) {
                    val p = permissionItems[1]
                    hasShow2 = p.shouldShow
                    if (p.shouldShow) {
                        holder.setText(R.id.tv_permission2, p.descResId)
                            .getView<VectorCompatTextView>(R.id.tv_permission2)
                            .setVectorDrawableStart(p.iconResId)
                    }
                }
            }

            // With two options on some page, every row uses setVisible, so a hidden row keeps its
            // space and all pages stay the same height.
            if (maxOptionCount > 1) {
                holder.setVisible(R.id.tv_permission1, hasShow1)
                    .setVisible(R.id.cb_permission1, hasShow1)
                    .setVisible(R.id.tv_permission2, hasShow2)
                    .setVisible(R.id.cb_permission2, hasShow2)
            } else if (maxOptionCount > 0) {
                // With at most one option per page, only the row holding it stays visible and the
                // unused row goes through setGone. The second slot is the row kept when it is the
                // one shown.
                if (hasShow2) {
                    holder.setGone(R.id.tv_permission1, hasShow1)
                        .setGone(R.id.cb_permission1, hasShow1)
                        .setVisible(R.id.tv_permission2, true)
                        .setVisible(R.id.cb_permission2, true)
                } else {
                    holder.setVisible(R.id.tv_permission1, hasShow1)
                        .setVisible(R.id.cb_permission1, hasShow1)
                        .setGone(R.id.tv_permission2, false)
                        .setGone(R.id.cb_permission2, false)
                }
            } else {
                // No page shows any option, so all four permission views go through setGone.
                holder.setGone(R.id.tv_permission1, false)
                    .setGone(R.id.cb_permission1, false)
                    .setGone(R.id.tv_permission2, false)
                    .setGone(R.id.cb_permission2, false)
            }
        }

        /**
         * The listener is attached once per holder, not in convert, so it is not added again on
         * every bind.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            val nsv = holder.getView<NestedScrollView>(R.id.nsv)
            // Passes a downward drag that starts at the top of the content on to the bottom sheet.
            nsv.setOnTouchListener(object : View.OnTouchListener {
                // Per-holder gesture state: the start point of the touch, and whether the current
                // gesture is a sheet drag (null until decided).
                private var startX: Float = 0f
                private var startY: Float = 0f
                private var isScrollDown: Boolean? = null
                private var isOnTouch: Boolean = false
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.rawX
                            startY = event.rawY
                            isScrollDown = null
                            isOnTouch = true
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (!isOnTouch) {
                                return false
                            }
                            // The direction is decided once per gesture, on the first move past
                            // the touch slop on either axis. Example: slop 24px, start y 500 and
                            // move to y 530 gives dy 30, which decides it.
                            if (isScrollDown == null && (abs(event.rawX - startX) > touchSlop || abs(
                                    event.rawY - startY
                                ) > touchSlop)
                            ) {
                                // A gesture counts as a sheet drag only if it moves down while the
                                // scroll view is already at its top and cannot scroll further up.
                                isScrollDown = event.rawY - startY > 0 && !nsv.canScrollVertically(-1)
                            }

                            if (isScrollDown == true) {
                                // Only the move events after that decision are sent to the dialog,
                                // which lets the bottom sheet follow the finger.
                                dialog.dispatchTouchEvent(event)
                            }
                        }

                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            startX = 0f
                            startY = 0f
                            isScrollDown = null
                            isOnTouch = false
                        }

                        else -> {}
                    }
                    // Always false, so the scroll view still gets and handles every event itself.
                    return false
                }
            })
            return holder
        }
    }

    companion object {

        private const val ARG_GUIDE_ITEM_IDS = "arg_guide_item_ids"
        private const val ARG_REQUEST_KEY = "arg_request_key"

        const val REQUEST_KEY_TALKIE_GUIDE = "request_key_talkie_guide"

        const val ARG_RESULT_KEY_GUIDE_COMPLETE = "arg_result_key_guide_complete"

        private const val TAG = "JTTalkieGuideDialogFragment"

        fun show(
            fragment: Fragment,
            requestKey: String = REQUEST_KEY_TALKIE_GUIDE,
            itemIds: IntArray? = null
        ) {
            // A guide already present under TAG in this fragment's child manager blocks a second
            // one.
            if (fragment.childFragmentManager.findFragmentByTag(TAG) != null) {
                return
            }
            TalkieGuideDialogFragment().apply {
                // A null itemIds is stored as null, which makes onCreate keep every page.
                arguments = bundleOf(
                    ARG_GUIDE_ITEM_IDS to itemIds,
                    ARG_REQUEST_KEY to requestKey
                )
            }.show(fragment.childFragmentManager, TAG)
        }

        /**
         * Builds the four pages in fixed order; only the pages with ids 2 and 3 carry permission
         * items. Each permission's Boolean is true while that permission is not yet granted or
         * enabled.
         */
        fun createGuideItems(context: Context): List<GuideItem> {
            return listOf(
                GuideItem(
                    id = 1,
                    imageResId = DensityUtils.resolveAttrResId(context, R.attr.guideTalkie),
                    titleResId = R.string.talkie_guide_title_4,
                    descResId = R.string.talkie_guide_desc_4,
                    guideUrlResId = R.string.talkie_guide_url_messaging
                ),
                GuideItem(
                    id = 2,
                    imageResId = DensityUtils.resolveAttrResId(context, R.attr.guideTalkieAutomatic),
                    titleResId = R.string.talkie_guide_title_2,
                    descResId = R.string.talkie_guide_desc_2,
                    guideUrlResId = R.string.talkie_guide_url_calling,
                    permissionItems = mutableListOf(
                        GuidePermissionItem(
                            1,
                            R.drawable.ic_talkie_guide_mic,
                            R.string.call_permission_audio,
                            !PermissionHelper.isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)
                        )
                    )
                ),
                GuideItem(
                    id = 3,
                    imageResId = DensityUtils.resolveAttrResId(context, R.attr.guideTalkieAlert),
                    titleResId = R.string.talkie_guide_title_3,
                    descResId = R.string.talkie_guide_desc_3,
                    guideUrlResId = R.string.talkie_guide_url_reminder,
                    permissionItems = mutableListOf(
                        GuidePermissionItem(
                            2,
                            R.drawable.ic_talkie_guide_notification,
                            R.string.call_permission_notification,
                            !NotificationManagerCompat.from(context).areNotificationsEnabled()
                        ),
                        GuidePermissionItem(
                            3,
                            R.drawable.ic_talkie_guide_float,
                            R.string.call_permission_float_window,
                            !OverlayPermissionUtils.canDrawOverlays(context)
                        )
                    )
                ),
                GuideItem(
                    id = 4,
                    imageResId = DensityUtils.resolveAttrResId(context, R.attr.guideTalkieGroup),
                    titleResId = R.string.talkie_guide_title_1,
                    descResId = R.string.talkie_guide_desc_1,
                    guideUrlResId = R.string.talkie_guide_url_channel
                )
            )
        }
    }
}
