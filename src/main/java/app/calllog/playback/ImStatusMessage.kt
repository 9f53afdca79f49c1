/*
 * Adds a numeric state code; only codes 0 through 99 count as valid.
 */
package app.calllog.playback

abstract class ImStatusMessage(
    imdnId: String,
    val stateCode: Int,
    isIncoming: Boolean
) : ImMessageBase(imdnId, isIncoming) {

    override fun isValid(): Boolean = stateCode in 0..99
}
