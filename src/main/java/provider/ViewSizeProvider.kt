package provider

/**
 * The width and height of the media on the image viewer's page at a position, or null when
 * unknown; the opening and closing transitions fit that size into the screen.
 */
fun interface ViewSizeProvider {
    fun getViewSize(position: Int): IntArray?
}
