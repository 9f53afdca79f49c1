/*
 * Base for IM messages with an id, direction, validity check and copy.
 */
package app.calllog.playback

abstract class ImMessageBase(
    val imdnId: String,
    private val incoming: Boolean
) {
    fun isIncoming(): Boolean = incoming

    abstract fun isValid(): Boolean

    abstract fun duplicate(): ImMessageBase
}
