/*
 * Builds a progress message carrying a state code and caches it under its id through create;
 * duplicate yields a copy flagged incoming.
 */
package app.calllog.playback

import account.ImdnEventCache

class ImdnProgressMessage(imdnId: String, stateCode: Int, incoming: Boolean = false)
    : ImStatusMessage(imdnId, stateCode, incoming) {
    companion object {
        /** The companion, and create, under the names the Java senders use. */
        @JvmField val INSTANCE = this

        fun create(imdnId: String, stateCode: Int) {
            ImdnEventCache.cacheEvent(imdnId, ImdnProgressMessage(imdnId, stateCode))
        }
    }

    override fun duplicate(): ImdnProgressMessage {
        // The copy is incoming even when the original was not.
        return ImdnProgressMessage(imdnId, stateCode, true)
    }
}
