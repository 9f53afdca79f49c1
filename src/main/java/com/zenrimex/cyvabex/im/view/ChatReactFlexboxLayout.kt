/*
 * Lays reaction logs out as wrapping chips, one chip per distinct content. Each chip shows that
 * content and a comma-separated list of sender names, and each name can be tapped on its own.
 * setCallLogs groups and orders the logs, then matches existing children to the groups: extra
 * children are removed, the rest are rebound, and missing chips come from the pool of removed
 * views or are inflated fresh. The hierarchy listener puts every removed child into that pool.
 * callLogList is replaced at the end of setCallLogs, and chip clicks index into it, so its order
 * must match the child order.
 */
package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.android.flexbox.FlexboxLayout
import com.zenrimex.cyvabex.WeakObjectPool
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.isReactionStatusLog
import app.databinding.EmojiTextBinding2
import res.R
import app.util2.DensityUtils

class ChatReactFlexboxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FlexboxLayout(context, attrs, defStyleAttr), ViewGroup.OnHierarchyChangeListener {

    interface OnChildClickListener {
        fun onChildClick(v: View, log: CallLog)
    }

    // Removed item views are kept here for reuse
    private val viewPool = WeakObjectPool<View>()

    /**
     * Holds the groups in child order. Reading it before the first setCallLogs throws, because it
     * is lateinit.
     */
    lateinit var callLogList: List<List<CallLog>>

    var childClickListener: OnChildClickListener? = null

    init {
        // Registers this layout so that every child removed, including by removeViewsInLayout,
        // reaches onChildViewRemoved.
        setOnHierarchyChangeListener(this)
    }

    /**
     * Adds the view without requesting layout; setCallLogs requests layout once after all
     * additions.
     */
    private fun reuseView(callLogs: MutableList<CallLog>, view: View, index: Int) {
        rebindItem(callLogs, view)
        val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addViewInLayout(view, index, layoutParams, true)
    }

    /**
     * Inflates the chip with no parent. An emoji tap goes through dispatchChildClick, while
     * LinkMovementMethod lets the name spans in labelView receive taps.
     */
    private fun createItemView(callLogs: MutableList<CallLog>): View {
        val layoutInflater = LayoutInflater.from(context)
        val emojiTextBinding =
            DataBindingUtil.inflate<EmojiTextBinding2>(layoutInflater, R.layout.item_chat_react, null, false)
        emojiTextBinding.emojiTextView.setOnClickListener { dispatchChildClick(this, it) }
        emojiTextBinding.labelView.movementMethod = LinkMovementMethod.getInstance()
        bindCallLogs(callLogs, emojiTextBinding)
        return emojiTextBinding.root
    }

    private fun dispatchChildClick(flexboxLayout: ChatReactFlexboxLayout, view: View) {
        flexboxLayout.childClickListener?.let {
            // The emoji view's parent is taken as the chip, so its index picks the group in
            // callLogList; the group's first log is passed to the listener.
            val index = flexboxLayout.indexOfChild(view.parent as View)
            val logs = flexboxLayout.callLogList[index]
            it.onChildClick(view, logs[0])
        }
    }

    private fun rebindItem(callLogs: MutableList<CallLog>, view: View) {
        val binding = DataBindingUtil.getBinding<ViewDataBinding>(view)
        // Requires a view inflated by createItemView, because the binding is cast to
        // EmojiTextBinding2.
        bindCallLogs(callLogs, (binding!! as EmojiTextBinding2))
    }

    private fun bindCallLogs(callLogs: MutableList<CallLog>, binding: EmojiTextBinding2) {

        // All logs in a group share the same content, so the first log supplies the emoji.
        binding.emojiTextView.text = callLogs[0].content

        val spanRangeList = mutableListOf<SpanRange>()

        val stringBuilder = StringBuilder()
        // For sender names "ab" and "cde" the label is "ab, cde", with ranges 0..2 and 4..7; each
        // separator adds 2 to startIndex.
        var startIndex = 0
        callLogs.forEachIndexed { index, log ->
            stringBuilder.append(log.senderName)
            spanRangeList.add(SpanRange(startIndex, startIndex + log.senderName.length))
            startIndex += log.senderName.length
            if (index < callLogs.size - 1) {
                stringBuilder.append(", ")
                startIndex += 2
            }
        }

        val spannableString = SpannableStringBuilder(stringBuilder)
        // Span i maps to log i, so tapping a name reports that sender's own log.
        spanRangeList.forEachIndexed { index, spanRange ->
            spannableString.setSpan(
                object : ClickableSpan() {

                    override fun onClick(widget: View) {
                        // The listener is read at tap time, so one set after binding still
                        // receives the click.
                        childClickListener?.onChildClick(widget, callLogs[index])
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Names are drawn in the theme's secondary text color with no underline.
                        ds.color = DensityUtils.getAttrColor(context, android.R.attr.textColorSecondary)
                        ds.isUnderlineText = false
                    }
                },
                spanRange.startIndex(),
                spanRange.endIndex(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.labelView.text = spannableString
    }

    fun setCallLogs(callLogs: List<CallLog>?) {
        // Logs with the same content share one item, in time order
        val groupCallLogs = mutableListOf<MutableList<CallLog>>()
        // A null list gives no groups, which removes every chip. Reaction status logs are skipped,
        // and the rest are sorted by timestamp before grouping.
        callLogs?.let { logs ->
            logs.filter { !it.isReactionStatusLog() }.sortedWith(CallLogComparator()).forEach { log ->
                val findLogs = groupCallLogs.firstOrNull { it[0].content == log.content }
                if (findLogs != null) {
                    findLogs.add(log)
                } else {
                    groupCallLogs.add(mutableListOf(log))
                }
            }
        }

        val childCount = childCount
        val callLogsSize = groupCallLogs.size
        // Trims trailing children first; with 5 children and 3 groups, children 3 and 4 are
        // removed and go into the pool.
        if (childCount > callLogsSize) {
            removeViewsInLayout(callLogsSize, childCount - callLogsSize)
        }
        // Index stays below callLogsSize, so a child found here is always one that survived
        // trimming.
        groupCallLogs.forEachIndexed { index, callLogs ->
            val childView = if (index < childCount) getChildAt(index) else null
            if (childView == null) {
                // An empty slot is filled from the pool first; a new chip is inflated only when
                // acquire returns null.
                val reuseView = viewPool.acquire()
                if (reuseView == null) {
                    val emojiItemView = createItemView(callLogs)
                    val layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    addViewInLayout(emojiItemView, index, layoutParams, true)
                } else {
                    reuseView(callLogs, reuseView, index)
                }
            } else {
                rebindItem(callLogs, childView)
            }
        }
        requestLayout()
        // Group order now matches child order, which dispatchChildClick relies on.
        this.callLogList = groupCallLogs
    }

    override fun onChildViewAdded(parent: View, child: View) {
    }

    override fun onChildViewRemoved(parent: View, child: View) {
        // Removed children, including those trimmed in setCallLogs, are kept for later reuse by
        // setCallLogs.
        viewPool.release(child)
    }

    // Character range of one sender name within the label text
    class SpanRange(private val start: Int, private val end: Int) {
        fun endIndex(): Int {
            return end
        }

        fun startIndex(): Int {
            return start
        }
    }
}
