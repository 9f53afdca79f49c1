/*
 * Holds one video URL string and returns it unchanged.
 */
package app.vip

class VideoUrl(private val videoUrl: String) {

    public fun getVideoUrl(): String {
        return videoUrl
    }

}
