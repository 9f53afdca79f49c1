/*
 * Binds a text chat row. Link taps are intercepted while the base holder is in selection mode, and
 * mention-type messages get spans whose person taps open a stranger profile unless the id is
 * reserved or selection mode is on.
 */
package app.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.calllog2.SystemMessageSpans
import app.util2.MtcUserUtils
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.view.JTLinkedTextView

/**
 * Text bubble: [JTLinkedTextView] with selection-aware link handling.
 */
open class TextMessageHolder(
    view: View,
    chatType: Int,
    fragment: ChatSupportFragment,
    parent: RecyclerView,
) : ChatMessageViewHolder(view, chatType, fragment, parent) {

    @JvmField
    val textView: JTLinkedTextView = (contentView as JTLinkedTextView).also {
        // The interceptor reads selectionMode on each tap, so it follows mode changes without
        // rebinding.
        it.onLinkInterceptor = (object : JTLinkedTextView.LinkInterceptor {
            override fun isIntercepted(): Boolean {
                return selectionMode
            }
        })
    }

    override fun bind(callLog: CallLog, isSelectionMode: Boolean) {
        super.bind(callLog, isSelectionMode)
        textView.text = buildText(callLog)
    }

    /**
     * Open so subclasses can build other text. Non-mention types show the raw content, and null
     * content becomes an empty string.
     */
    open fun buildText(callLog: CallLog): CharSequence = when (callLog.type) {
        "At", "AtAll", "AtSelf" ->
            SystemMessageSpans.getSpannableAtMessage(context, callLog) { handleAtPerson(this@TextMessageHolder, it) }
        else -> callLog.content ?: ""
    }

    private companion object {
        private fun handleAtPerson(holder: TextMessageHolder, person: Person) {
            // Checks selectionMode again at tap time and skips reserved dash ids, so those
            // mentions do nothing.
            if (!MtcUserUtils.isReservedDashId(person.uid) && !holder.selectionMode) {
                holder.openStrangerProfile(person)
            }
        }

}
}
