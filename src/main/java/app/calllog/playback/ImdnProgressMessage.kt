package app.calllog.playback

import account.ImdnEventCache

class ImdnProgressMessage(imdnId: String, stateCode: Int, incoming: Boolean = false)
    : ImStatusMessage(imdnId, stateCode, incoming) {
    companion object {
        /** The companion, and sendProgress, under the names the Java senders use. */
        @JvmField val INSTANCE = this

        fun create(imdnId: String, stateCode: Int) = sendProgress(imdnId, stateCode)

        /**
         * Cached under imdnId, like the receipt and delivery events.
         */
        fun sendProgress(imdnId: String, stateCode: Int) {
            ImdnEventCache.cacheEvent(imdnId, ImdnProgressMessage(imdnId, stateCode))
        }
    }

    /**
     * Same state code, but the copy is always flagged incoming.
     */
    override fun duplicate(): ImdnProgressMessage {
        return ImdnProgressMessage(imdnId, stateCode, true)
    }
}
