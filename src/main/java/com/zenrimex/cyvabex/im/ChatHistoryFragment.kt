/*
 * Shows a read-only page of chat messages kept in a shared list of JSON arrays held by the
 * companion object. openChatHistory appends an array and starts a page whose "key_index" argument
 * is that array's position, and the page parses that array into call logs for a
 * JTChatsListAdapter. updateFileParentalControl marks matching items in the stored arrays on the
 * work handler, then posts a ChatIndexEvent on the main handler for each changed index. Pages with
 * that index reload their list and apply it as a diff. clearChatList empties the store, so later
 * loads return empty lists.
 */
package com.zenrimex.cyvabex.im

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import account.EventBus
import app.binding2.ViewBindingDelegate
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.parseMessages
import com.zenrimex.cyvabex.helpers.ProHelper
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatHistoryBinding
import app.group.CallLogParentalControl
import recyclerview.insets.OverscrollTranslation
import com.trello.rxlifecycle4.android.FragmentEvent
import org.json.JSONArray
import app.system.MtcDelegate
import util.getThemedColor
import util.getThemedResId
import util.isDarkTheme
import util.isLightTheme

class ChatHistoryFragment : BaseLayoutFragment2(R.layout.fragment_support_chat_history) {

    companion object {
        /**
         * Positions in this list serve as page keys, so entries are only appended or cleared all
         * at once. Access is guarded by synchronizing on the list itself.
         */
        private val chatListJsonArrays = mutableListOf<JSONArray>()
        var pendingIndex: Int = 0
        var pendingFileKey: String = ""

        /** The chat that the next opened history was forwarded in; its title heads the page. */
        var conversationId: String? = null
        var conversationTitle: String? = null

        /**
         * Pages still open keep their old index. After a clear, loadChatList finds that index out
         * of range and returns an empty list.
         */
        fun clearChatList() {
            synchronized(chatListJsonArrays) { chatListJsonArrays.clear() }
            pendingIndex = 0
            pendingFileKey = ""
        }

        fun openChatHistory(fragment: FragmentNavigator, chatListJSONArray: JSONArray) {
            synchronized(chatListJsonArrays) { chatListJsonArrays.add(chatListJSONArray) }
            val chatHistoryFragment = ChatHistoryFragment()
            // The key is the position of the array just added. For example, the third array added
            // gets index 2.
            val args = bundleOf("key_index" to chatListJsonArrays.size - 1)
            chatHistoryFragment.arguments = args
            fragment.start(chatHistoryFragment, 0)
        }

        fun updateFileParentalControl(modelId: Int, fileKey: String) {
            // Skips posting background work when no history is stored.
            if (chatListJsonArrays.isEmpty()) return
            MtcDelegate.workHandler.post {
                synchronized(chatListJsonArrays) {
                    // Refresh every open history page whose chat list matched the file
                    for (i in chatListJsonArrays.indices.reversed()) {
                        if (CallLogParentalControl.markMatchingSensitiveItems(chatListJsonArrays[i], modelId, fileKey)) {
                            MtcDelegate.mainHandler.post { postIndexEvent(i) }
                        }
                    }
                }
            }
        }

        private fun postIndexEvent(index: Int) {
            EventBus.post(ChatIndexEvent(index))
        }
    }

    private val binding: FragmentSupportChatHistoryBinding by ViewBindingDelegate()

    /**
     * Carries a store index. Each page ignores events whose index differs from its own key.
     */
    class ChatIndexEvent(val index: Int)

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "ChatHistorySupportFragment"
    }

    override fun getTrackFrom(): String? {
        return "im"
    }

    /**
     * An out-of-range index, such as one left over after clearChatList, yields an empty list.
     * Parsing under the lock stops the work handler from changing the same array while it is read.
     */
    private fun loadChatList(index: Int): List<CallLog> {
        return synchronized(chatListJsonArrays) {
            when (index) {
                in 0 until chatListJsonArrays.size -> chatListJsonArrays[index].parseMessages()
                else -> mutableListOf()
            }.toList()
        }
    }

    /**
     * An ImageView that is already the first child is reused, so repeated calls don't stack views.
     * Zero-size layout params constrained on all four sides to root_layout make the view fill the
     * root, and index 0 draws it beneath the other children.
     */
    private fun ensureBackgroundImageView(): ImageView {
        val rootLayout = binding.root as ViewGroup
        var backgroundView = rootLayout.getChildAt(0)
        // Insert a full-size background image view below all other children
        if (backgroundView !is ImageView) {
            backgroundView = ImageView(requireContext()).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            rootLayout.addView(backgroundView, 0, ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = R.id.root_layout
                startToStart = R.id.root_layout
                endToEnd = R.id.root_layout
                bottomToBottom = R.id.root_layout
            })
        }
        return backgroundView as ImageView
    }

    private fun applyTheme() {
        // A theme that is neither dark nor light leaves the background and toolbar at their layout
        // defaults.
        when {
            isDarkTheme() -> {
                ensureBackgroundImageView().setBackgroundResource(getThemedResId(R.attr.launch_background))
                binding.toolbar.setBackgroundColor(getThemedColor(R.attr.window_background_color))
            }

            isLightTheme() -> {
                ensureBackgroundImageView().setBackgroundColor(getThemedColor(R.attr.window_background_color))
                binding.toolbar.setBackgroundColor(getThemedColor(R.attr.icon_right_color))
            }
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        applyTheme()
        ProHelper.getInstance().addMessageActivityForeground(requireContext(), binding.root as ConstraintLayout)
        // conversationTitle lives in the companion object, so every page opened after it is set
        // shows the same title.
        conversationTitle?.let { binding.toolbar.title = it }

        val recyclerView = binding.recyclerView
        OverscrollTranslation.applyVerticalTranslation(recyclerView)

        // This key is the store index given by openChatHistory.
        val modelId = requireArguments().getInt("key_index")
        val chatList = loadChatList(modelId)
        val adapter = JTChatsListAdapter(chatList, true, false)
        adapter.attachListener(this)
        adapter.bindToRecyclerView(binding.recyclerView)

        // Reloads from the store on matching events and diffs the result into the adapter. The
        // subscription ends at DESTROY_VIEW, together with the view and adapter it updates.
        EventBus.observe(ChatIndexEvent::class.java)
            .filter { event -> event.index == modelId }
            .map { loadChatList(modelId) }
            .doOnNext { newData -> adapter.setNewDiffData(JTChatsListAdapter.CallLogDiffCallback(newData), false) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }
}
