/*
 * Gives listeners a base in which neither Glide callback claims the event.
 */
package app.image

import com.bumptech.glide.load.engine.GlideException

/**
 * Glide RequestListener 基类，默认不拦截、不处理。
 * 子类只需 override 关心的回调。
 */
internal abstract class BaseRequestListener<R : Any> : com.bumptech.glide.request.RequestListener<R> {
    /**
     * Returning false tells Glide the event was not handled, so it still updates the target, or
     * starts the error() request after a failure.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<R>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(
        resource: R, model: Any, target: com.bumptech.glide.request.target.Target<R>?,
        dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean
    ): Boolean = false
}
