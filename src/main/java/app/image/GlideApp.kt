package app.image

/**
 * The names of Glide's generated API: GlideHelper is its entry point (GlideApp), ImageRequestBuilder
 * its request type (GlideRequest); the type argument names the loaded resource.
 */
typealias GlideApp = GlideHelper

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias GlideRequest<T> = ImageRequestBuilder
