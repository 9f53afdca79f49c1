package listener

/** Told which page the image viewer shows after the user pages to it. */
fun interface ItemListener {
    fun onPageSelected(position: Int)
}
