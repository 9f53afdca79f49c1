package provider

/** The view type of the image viewer's page at a position; pages of one type share views. */
fun interface ViewTypeProvider {
    fun getViewType(position: Int): Int
}
