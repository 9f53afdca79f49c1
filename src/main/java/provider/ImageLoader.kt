package provider

import android.view.View

/** Binds one item of the image viewer to the page view that shows it. */
fun interface ImageLoader<T> {
    fun load(view: View, item: T)
}
