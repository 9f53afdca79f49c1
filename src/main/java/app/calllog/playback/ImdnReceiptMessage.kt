package app.calllog.playback

import account.ImdnEventCache

/**
 * Receipts are cached per imdnId through ImdnEventCache instead of being delivered here.
 */
class ImdnReceiptMessage(imdnId: String, val read: Boolean, val displayed: Boolean,
                          val silent: Boolean = false, incoming: Boolean = false)
    : ImMessageBase(imdnId, incoming) {
    companion object {
        /** Callers that reach the senders through a factory get this companion. */
        @JvmStatic val factory: Companion get() = this

        fun sendRead(imdnId: String, displayed: Boolean) {
            ImdnEventCache.cacheEvent(imdnId, ImdnReceiptMessage(imdnId, true, displayed))
        }

        fun sendDisplayed(imdnId: String, displayed: Boolean, silent: Boolean) {
            ImdnEventCache.cacheEvent(imdnId, ImdnReceiptMessage(imdnId, false, displayed, silent))
        }

        /** The names the call log's playback controller calls as the player starts and stops. */
        fun sendPlaying(imdnId: String, displayed: Boolean) = sendRead(imdnId, displayed)

        fun sendPaused(imdnId: String, displayed: Boolean, silent: Boolean) = sendDisplayed(imdnId, displayed, silent)
    }

    /**
     * Only read receipts count as valid; one built by sendDisplayed is not.
     */
    override fun isValid(): Boolean {
        return read
    }

    /**
     * The copy is always flagged incoming, whatever this instance's flag.
     */
    override fun duplicate(): ImMessageBase {
        return ImdnReceiptMessage(imdnId, read, displayed, silent, true)
    }
}
