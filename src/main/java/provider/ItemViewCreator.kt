package provider

import android.content.Context
import android.view.View

/** Makes a page view of the image viewer for a view type. */
fun interface ItemViewCreator {
    fun createItemView(context: Context, viewType: Int): View
}
