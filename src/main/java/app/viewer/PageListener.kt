package app.viewer

/** Told which page a media viewer shows after the user pages to it. */
fun interface PageListener {
    fun onPageSelected(position: Int)
}
