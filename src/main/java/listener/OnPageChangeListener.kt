package listener

/** Told which page a media viewer shows after the user pages to it. */
fun interface OnPageChangeListener {
    fun onPageSelected(position: Int)
}
