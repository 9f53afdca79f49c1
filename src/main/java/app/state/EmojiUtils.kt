package app.state

/** Tells emoji text from plain text. */
object EmojiUtils {

    /**
     * True when the text is not empty and each code point is a pictograph (Unicode "other
     * symbol"), a skin-tone modifier, a flag letter, a keycap, a variation selector or a joiner.
     */
    @JvmStatic
    fun isEmoji(text: CharSequence?): Boolean {
        if (text.isNullOrEmpty()) return false
        var i = 0
        while (i < text.length) {
            val codePoint = Character.codePointAt(text, i)
            if (!isEmojiPart(codePoint)) return false
            i += Character.charCount(codePoint)
        }
        return true
    }

    private fun isEmojiPart(codePoint: Int): Boolean =
        Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt() ||
            codePoint in 0x1F3FB..0x1F3FF ||
            codePoint in 0x1F1E6..0x1F1FF ||
            codePoint == 0x20E3 || codePoint == 0xFE0F || codePoint == 0x200D
}
