/*
 * Holds one ringtone entry whose uri and subtitle can change after construction.
 */
package app.ringtone

/**
 * JvmOverloads lets Java callers omit subTitle, which then stays null.
 */
class Ringtone @JvmOverloads constructor(
    public val flag: Int,
    public var uri: String,
    public val titleResId: Int,
    public var subTitle: String? = null,
) {
    override fun toString(): String {
        return "Ringtone(flag=$flag, uri='$uri', titleResId=$titleResId', subTitle=$subTitle)"
    }
}
