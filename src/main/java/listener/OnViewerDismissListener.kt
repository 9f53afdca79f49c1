package listener

/** Told when a media viewer has been dismissed. */
fun interface OnViewerDismissListener {
    fun onDismiss()
}
