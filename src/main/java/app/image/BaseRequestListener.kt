package app.image

import z0.q_2

/**
 * Glide RequestListener 基类，默认不拦截、不处理。
 * 子类只需 override 关心的回调。
 */
internal abstract class BaseRequestListener<R : Any> : p1.g_2<R> {
    /**
     * Both callbacks return false, so a subclass that overrides one keeps this result for the
     * other.
     */
    override fun c(e: q_2?, model: Any?, target: q1.k_2<R>, isFirstResource: Boolean): Boolean = false

    override fun h(
        resource: R, model: Any, target: q1.k_2<R>?,
        dataSource: x0.a_2, isFirstResource: Boolean
    ): Boolean = false
}
