/*
 * Owns a background coroutine scope: initSdks runs its setup there without blocking the caller,
 * and cancel stops the scope.
 */
package com.zenrimex.cyvabex

import android.content.Context
import app.callback.SoundEffects
import app.util2.MediaUtils
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class AppScope {

    val scope = CoroutineScope(Dispatchers.Default)

    fun cancel() {
        scope.cancel()
    }

    fun initSdks(context: Context) {
        // The four steps run in order on a Default-dispatcher thread, so initSdks returns before
        // sounds load or the player and cache classes are set.
        scope.launch {
            SoundEffects.load(context)
            MediaUtils.clearTempCache(context)
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
            com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(JTProxyCacheManager::class.java)
        }
    }


}
