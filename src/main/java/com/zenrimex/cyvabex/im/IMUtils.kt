/*
 * Helps save chat media, and converts voice-wave bars and badge text. createLocalFileObservable
 * finds a usable local copy of a photo or video. When none is on disk, it downloads photos through
 * Glide or reads the video cache. buildFileSourceWithFallback passes that path to
 * copyFileObservable, which copies it into the media store, and turns any failure into false.
 * toWaveBarCount and waveBarCountToMs convert between milliseconds and 50 ms wave bars.
 */
package com.zenrimex.cyvabex.im

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.appcompat.content.res.AppCompatResources
import account.NetworkTransformers
import com.zenrimex.cyvabex.video.JTProxyCacheManager
import com.zenrimex.cyvabex.view.VipBadgeSpan
import com.cyvabex.R
import app.errors.ErrorCodeException
import app.image.EncryptedUriCache
import app.image.GlideHelper
import app.media2.MediaFiles
import app.oss.normalizeUrl
import io.reactivex.rxjava3.core.Observable
import app.util2.LogUtil
import app.util2.MediaUtils
import util.resolveResId
import java.io.File
import java.util.regex.Pattern

abstract class IMUtils {

    companion object {

        fun createLocalFileObservable(context: Context, localFilePath: String?, uri: String, isPhoto: Boolean, fromUid: String = ""): Observable<String> {
            // Failures are logged here and still passed on as errors.
            return Observable.just(true).flatMap { checkLocalFile(localFilePath, isPhoto, uri, context, fromUid, it) }.doOnError { LogUtil.errorWithThrowable("IMUtils", "check local path fail", it) }
        }

        private fun checkLocalFile(localFilePath: String?, isPhoto: Boolean, uri: String, context: Context, fromUid: String, it: Boolean): Observable<String> {
            // An explicit path wins. A photo without one gets a path derived from the uri, and a
            // video without one gets no local candidate.
            val localFile = if (!localFilePath.isNullOrEmpty()) {
                File(localFilePath)
            } else if (isPhoto) {
                MediaUtils.getPhotoFile(uri)
            } else null
            // A missing, directory or zero-length file does not count as a local copy.
            return if (localFile != null && localFile.isFile && localFile.length() > 0) {
                Observable.just(localFile.absolutePath)
            } else if (isPhoto) {
                Observable.create<String> { e ->
                    // A failed download is treated like an empty result
                    val filePath = try {
                        // Blocks this thread until Glide has fetched the file. The uri is
                        // normalized and fromUid is appended before loading.
                        GlideHelper.with(context).asFile().load(EncryptedUriCache.appendFromUid(uri.normalizeUrl(), fromUid)).submit().get().absolutePath
                    } catch (t: Throwable) {
                        null
                    }
                    if (!filePath.isNullOrEmpty()) {
                        e.onNext(filePath);e.onComplete()
                    } else if (!e.isDisposed) {
                        e.onError(ErrorCodeException("save file failed"))
                    }
                }.compose(NetworkTransformers.ioToMain())
            } else {
                // Videos come only from the proxy cache. This branch is not composed with
                // ioToMain, so it runs on whatever thread subscribes.
                Observable.create { e ->
                    val videoFile = JTProxyCacheManager.cacheFile(uri)
                    if (videoFile.exists()) {
                        e.onNext(videoFile.absolutePath);e.onComplete()
                    } else {
                        e.onError(ErrorCodeException("cache file not exist"))
                    }
                }
            }
        }

        fun buildFileSourceWithFallback(context: Context, localFilePath: String?, uri: String, isPhoto: Boolean, fromUid: String = ""): Observable<Boolean> {
            // Emits true after a successful copy and false for any failure in lookup or copy, so
            // subscribers never receive an error.
            return createLocalFileObservable(context, localFilePath, uri, isPhoto, fromUid).flatMap { localPath ->
                copyFileObservable(uri, isPhoto, localPath)
            }.map { true }.doOnError { LogUtil.errorWithThrowable("IMUtils", "save fail", it) }.onErrorReturnItem(false)
        }

        private fun copyFileObservable(uri: String, isPhoto: Boolean, srcFilePath: String): Observable<Boolean> {
            // The copy runs in doOnNext, so an exception from it becomes an onError that the
            // caller turns into false.
            return Observable.just(true).doOnNext {
                val srcFile = File(srcFilePath)
                val destFile = File(MediaFiles.createUniqueFilePath(uri, isPhoto))
                MediaFiles.copyFileToMediaStore(srcFile, destFile, isPhoto)
            }.compose(NetworkTransformers.ioToMain())
        }

        /**
         * Each #1 and #2 in the vip_badge_text string is covered by a badge span. The placeholder
         * characters stay in the text beneath the span.
         */
        fun buildHighlightedText(context: Context): CharSequence {
            val pattern = Pattern.compile("#1")
            val pattern2 = Pattern.compile("#2")
            var text = context.getString(R.string.vip_badge_text)
            val builder = SpannableStringBuilder(text)
            var matcher = pattern.matcher(text)
            while (matcher.find()) {
                // Loaded for each match. #1 badges use only the enabled state, while #2 badges
                // below add selected, so a state-list drawable can draw them differently.
                val drawable = AppCompatResources.getDrawable(context, context.resolveResId(R.attr.vip_badge_new))!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable.setState(intArrayOf(android.R.attr.state_enabled))
                builder.setSpan(VipBadgeSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            matcher = pattern2.matcher(text)
            while (matcher.find()) {
                val drawable2 = AppCompatResources.getDrawable(context, context.resolveResId(R.attr.vip_badge_new))!!
                drawable2.setBounds(0, 0, drawable2.intrinsicWidth, drawable2.intrinsicHeight)
                drawable2.setState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected))
                builder.setSpan(VipBadgeSpan(drawable2), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return builder
        }

        fun toWaveBarCount(durationMs: Long): Int {
            // Integer division truncates: 1234 ms gives 24 bars.
            return (durationMs / 50).toInt()
        }

        fun waveBarCountToMs(waveBars: Int): Int {
            // Exact only for multiples of 50 ms: 24 bars gives 1200 ms, not the 1234 ms that
            // produced them.
            return waveBars * 50
        }
    }
}
