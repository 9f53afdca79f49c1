package chat

import android.app.Application
import android.content.Context
import app.util2.MessageUtils

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer]: the in-app messages that
 * chats and calls show.
 */
object ChatSetup {

    fun initialize(context: Context) {
        MessageUtils.init(context.applicationContext as Application)
    }
}
