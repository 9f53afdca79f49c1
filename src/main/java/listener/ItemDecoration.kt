package listener

/** Told once the image viewer has been dismissed. */
fun interface ItemDecoration {
    fun onDismiss()
}
