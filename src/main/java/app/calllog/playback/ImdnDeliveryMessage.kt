package app.calllog.playback

import account.ImdnEventCache

class ImdnDeliveryMessage(imdnId: String, val delivered: Boolean, incoming: Boolean = false)
    : ImMessageBase(imdnId, incoming) {
    companion object {
        /** Callers that reach the senders through a factory get this companion. */
        @JvmStatic val factory: Companion get() = this

        fun sendDelivered(imdnId: String) {
            ImdnEventCache.cacheEvent(imdnId, ImdnDeliveryMessage(imdnId, true))
        }

        fun sendUndelivered(imdnId: String) {
            ImdnEventCache.cacheEvent(imdnId, ImdnDeliveryMessage(imdnId, false))
        }

        /** The names the call log's playback controller calls around a download. */
        fun deliver(imdnId: String) = sendDelivered(imdnId)

        fun cancelDelivery(imdnId: String) = sendUndelivered(imdnId)

        /** The companion, and sendDelivered as an upload starts, under the names the Java sender uses. */
        @JvmField val INSTANCE = this

        fun create(imdnId: String) = sendDelivered(imdnId)
    }

    /**
     * Events from sendUndelivered report themselves invalid.
     */
    override fun isValid(): Boolean {
        return delivered
    }

    /**
     * The delivered flag carries over, but the copy is always flagged incoming.
     */
    override fun duplicate(): ImdnDeliveryMessage {
        return ImdnDeliveryMessage(imdnId, delivered, true)
    }
}
