package app.chat.holder

/** A chat row whose media can start by itself once the list comes to rest with the row in view. */
interface ChatHolder {
    fun autoPlay(play: Boolean)
}
