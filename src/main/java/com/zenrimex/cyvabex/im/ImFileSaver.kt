package com.zenrimex.cyvabex.im

import android.content.Context
import app.media2.MediaFiles
import app.media2.getMediaDirectory
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/** Saves a chat's photo or movie into the device's gallery. */
object ImFileSaver {

  /**
   * Copies the local file into the pictures or movies folder, off the main thread; emits true once
   * it is there and false when there is no local file or the copy fails.
   */
  @JvmStatic
  fun saveToLocal(context: Context, path: String?, fileName: String, isVideo: Boolean, uid: String?): Observable<Boolean> =
    Observable.fromCallable {
      val source = if (path.isNullOrEmpty()) null else File(path)
      if (source == null || !source.exists()) {
        false
      } else {
        val target = File(MediaFiles.createUniqueFilePath(File(getMediaDirectory(!isVideo), fileName).path, !isVideo))
        MediaFiles.copyFileToMediaStore(source, target, !isVideo)
        true
      }
    }.onErrorReturnItem(false).subscribeOn(Schedulers.io())
      .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
}
