/*
 * Resolves the emoji pickers' category titles once at startup, through EmojiData.init.
 */
package com.zenrimex.cyvabex.emoji

import android.content.Context

/**
 * Startup step of [com.zenrimex.cyvabex.initializer.AppInitializer].
 */
object EmojiSetup {

    fun initialize(context: Context) {
        EmojiData.init(context)
    }
}
