/*
 * Builds Glide request chains that show chat images in an ImageView or a
 * SubsamplingScaleImageView. They fall back in turn across a thumbnail URL, a network URL, the
 * local photo file from MediaUtils.getPhotoFile and a local tag file. displayImage and loadImage
 * compose each chain from buildRequest (size override plus crop, blur and corner transforms),
 * loadFileThumbnail and loadWithThumbnail, using Glide's thumbnail and error fallbacks. The
 * request listeners report to the caller and, for network results, call cacheToDisk, which copies
 * Glide's cached file into that photo file on a new thread. Later calls, including loadHdImage,
 * then find the image locally.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.image.EncryptedUriCache.appendFromUid
import app.oss.normalizeUrl
import app.res.ResourceIds
import app.util2.FileUtils
import app.util2.LogUtil
import app.util2.MediaUtils
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.zenrimex.cyvabex.JTApp
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import java.io.File

/**
 * Holds no instance state; every loader lives in the companion object.
 */
abstract class ImageLoader2 {
    companion object {
        /**
         * 加载图片到 toView：优先 thumbUrl，其次网络 url，最后本地 tag 文件。
         */
        @JvmOverloads
        fun displayImage(
            tag: String?,
            thumbUrl: String?,
            url: String,
            sizeWidth: Int,
            sizeHeight: Int,
            toView: ImageView,
            cacheOption: Boolean,
            isBlur: Boolean = false,
            cornerRadius: Int = 0,
            fromUid: String = "",
        ) {
            // The branch is picked by the first non-empty source: thumbUrl, then url, then tag.
            // Only the url branch passes fromUid and cacheOption. For example, thumbUrl="t" with
            // url="u" loads t and never requests u.
            val request: RequestBuilder<Drawable> = if (!thumbUrl.isNullOrEmpty()) {
                loadFileThumbnail(
                    tag, toView, sizeWidth, sizeHeight, isBlur, cornerRadius,
                    buildRequest(thumbUrl, toView, sizeWidth, sizeHeight, isBlur, cornerRadius)
                )
            } else if (url.isNotEmpty()) {
                // The local photo file for url is shown as a thumbnail while the network request
                // runs. If that file fails, the tag file and then the GLIDE_LAB resource take its
                // place.
                val file: File = MediaUtils.getPhotoFile(url)
                val networkRequest = buildRequest(normalizeUrl(url), toView, sizeWidth, sizeHeight, isBlur, cornerRadius, fromUid)
                    .onlyRetrieveFromCache(cacheOption)
                val fileUri: String = Uri.fromFile(file).toString()
                networkRequest.thumbnail(
                    loadFileThumbnail(
                        tag, toView, sizeWidth, sizeHeight, isBlur, cornerRadius,
                        buildRequest(fileUri, toView, sizeWidth, sizeHeight, isBlur, cornerRadius)
                    )
                )
            } else {
                // With none of the three sources, into is never called and the view keeps whatever
                // it showed before.
                if (tag.isNullOrEmpty()) {
                    return
                }
                buildRequest(Uri.fromFile(File(tag)).toString(), toView, sizeWidth, sizeHeight, isBlur, cornerRadius)
            }
            request.into(toView)
        }

        /** displayImage under the names the chat rows call. */
        @JvmOverloads
        fun displayImageInternal(
            tag: String?, thumbUrl: String?, url: String, sizeWidth: Int, sizeHeight: Int, toView: ImageView,
            cacheOption: Boolean, isBlur: Boolean = false, cornerRadius: Int = 0, uid: String = "",
        ) = displayImage(tag, thumbUrl, url, sizeWidth, sizeHeight, toView, cacheOption, isBlur, cornerRadius, uid)

        @JvmOverloads
        fun displayImageWithOptions(
            tag: String?, thumbUrl: String?, url: String, sizeWidth: Int, sizeHeight: Int, toView: ImageView,
            cacheOption: Boolean, isBlur: Boolean = false, cornerRadius: Int = 0, fromUid: String = "",
        ) = displayImage(tag, thumbUrl, url, sizeWidth, sizeHeight, toView, cacheOption, isBlur, cornerRadius, fromUid)

        /**
         * 通用的网络图片加载入口。
         *
         * 加载流程（从外到内构造 Glide 请求链）：
         *   1. buildRequest → 基础请求（尺寸 + 变换）
         *   2. loadWithThumbnail → 包裹缩略图
         *   3. loadImage → 包裹高清图（大图 → 预览 → 磁盘缓存回调）
         */
        fun loadImage(
            tag: String?, hdFileUri: String, url: String, fromUid: String,
            width: Int, height: Int, toView: ImageView, loadListener: ImageLoadListener?,
        ): com.bumptech.glide.request.target.Target<Drawable> {
            // A non-empty hdFileUri is loaded alone with no network fallback, so its failure goes
            // through HdPreviewLoadListener to the caller's onFailure.
            val request: RequestBuilder<Drawable> = if (hdFileUri.isNotEmpty()) {
                // 大图已缓存：直接用本地文件
                loadWithThumbnail(hdFileUri, toView, tag, width, height, HdPreviewLoadListener(hdFileUri, loadListener))
            } else {
                // 先用本地缓存文件，再叠加网络图请求
                val file: File = MediaUtils.getPhotoFile(url)
                val normalizedUrl = normalizeUrl(url)
                val fileUri: String = Uri.fromFile(file).toString()
                // The network request is the error fallback of the local-file request, so it runs
                // only when the photo file fails to load. Only this request carries fromUid, and
                // its listener copies the result into that photo file.
                loadWithThumbnail(fileUri, toView, tag, width, height, CallbackPreviewListener(loadListener))
                    .error(loadWithThumbnail(normalizedUrl, toView, tag, width, height, UrlPreviewLoadListener(url, loadListener, normalizedUrl, file), fromUid))
            }
            // Wrapping toView in a DrawableImageViewTarget lets the method return the target,
            // which gives the caller a handle on this load.
            return request.into(DrawableImageViewTarget(toView))
        }

        // region helpers

        /**
         * 本地文件缩略图加载。
         * 用 buildRequest 构建预览请求，再叠加默认图资源。
         */
        private fun loadFileThumbnail(
            tag: String?, iv: ImageView, width: Int, height: Int, isBlur: Boolean, cornerRadius: Int,
            request: RequestBuilder<Drawable>,
        ): RequestBuilder<Drawable> {
            // With an empty tag the request gets no fallback at all, so no GLIDE_LAB placeholder
            // appears on failure either.
            return if (tag.isNullOrEmpty()) {
                request
            } else {
                // The failure chain runs from the given request, to the tag file with the same
                // size and transforms, to the GLIDE_LAB resource centered inside.
                request.error(buildRequest(Uri.fromFile(File(tag)).toString(), iv, width, height, isBlur, cornerRadius).error(GlideHelper.withView(iv).load(ResourceIds.GLIDE_LAB).centerInside()))
            }
        }

        private fun loadWithThumbnail(
            imageUri: String, iv: ImageView, tag: String?, width: Int, height: Int, listener: BaseRequestListener<Drawable>, fromUid: String = ""
        ): RequestBuilder<Drawable> {
            // Unlike buildRequest, this applies no size override and no crop; the whole image is
            // fitted with centerInside.
            var request = GlideHelper.withView(iv)
                .load(imageUri.appendFromUid(fromUid))
                .listener(listener)
                .centerInside()
            if (!tag.isNullOrEmpty()) {
                // Until the main image is ready, the tag file shows as a thumbnail, center-cropped
                // at width×height with no blur and no corners.
                request = request.thumbnail(buildRequest(Uri.fromFile(File(tag)).toString(), iv, width, height, false, cornerRadius = 0))
            }
            return request
        }

        // region high-definition image preview logic
        /**
         * 大图加载：未缓存时返回 Glide 的加载目标，已缓存时直接显示并返回 null。
         */
        fun loadHdImage(
            hdFileUri: String, url: String, fromUid: String, toView: SubsamplingScaleImageView, listener: ImageEventListener
        ): com.bumptech.glide.request.target.Target<File>? {
            val photoFile = MediaUtils.getPhotoFile(url)
            // Either a non-empty hdFileUri or an existing photo file counts as cached.
            if (hdFileUri.isNotEmpty() || photoFile.exists()) {
                // 大图已缓存
                toView.setOnImageEventListener(listener)
                // When both are present, hdFileUri wins and the photo file is ignored.
                val fileUri = hdFileUri.ifEmpty { Uri.fromFile(photoFile).toString() }
                toView.setImage(ImageSource.uri(fileUri))
                // Returns null because nothing was requested from Glide here, so the caller has no
                // target to clear.
                return null
            } else {
                // 大图未缓存
                val normalizedUrl = normalizeUrl(url)
                // downloadOnly yields the downloaded File instead of a decoded drawable, and
                // SubsamplingScaleImageView decodes that file itself.
                return GlideHelper.withView(toView).downloadOnly().load(normalizedUrl.appendFromUid(fromUid))
                    .listener(CacheToDiskListener(listener, normalizedUrl, photoFile)).into(SubsampledImageTarget(toView, listener))
            }
        }

        /**
         * Hands the downloaded file to the view. The event listener is set before setImage so it
         * receives that image's events.
         */
        private class SubsampledImageTarget(
            val view: SubsamplingScaleImageView, val listener: ImageEventListener,
        ) : com.bumptech.glide.request.target.CustomTarget<File>() {
            override fun onResourceReady(resource: File, transition: com.bumptech.glide.request.transition.Transition<in File>?) {
                view.setOnImageEventListener(listener)
                view.setImage(ImageSource.uri(Uri.fromFile(resource)))
            }

            /**
             * There is nothing to release, because the view holds only a file URI and no
             * Glide-owned bitmap.
             */
            override fun onLoadCleared(placeholder: Drawable?) {}
        }

        /**
         * Listens on the loadHdImage download, copies the result into the photo file and forwards
         * errors to the view's event listener.
         */
        private class CacheToDiskListener(
            private val listener: ImageEventListener,
            private val cacheUrl: String,
            private val cacheFile: File,
        ) : BaseRequestListener<File>() {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<File>, isFirstResource: Boolean): Boolean {
                listener.onImageLoadError(e)
                return false
            }

            override fun onResourceReady(
                resource: File, model: Any, target: com.bumptech.glide.request.target.Target<File>?, dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                // Copies on both network and disk-cache hits. For example, DATA_DISK_CACHE copies
                // but skips onImageReady, while REMOTE does both.
                if (dataSource == DataSource.REMOTE || dataSource == DataSource.DATA_DISK_CACHE) {
                    cacheToDisk(cacheUrl, cacheFile)
                }
                if (dataSource == DataSource.REMOTE) {
                    listener.onImageReady()
                }
                // Returning false lets Glide still deliver the file to SubsampledImageTarget.
                return false
            }
        }

        /**
         * 加载高清预览图。
         */
        private class HdPreviewLoadListener(
            private val hdFileUri: String,
            private val callback: ImageLoadListener?,
        ) : BaseRequestListener<Drawable>() {
            override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callback?.onSuccess(dataSource)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
                // Logs the failing hdFileUri before telling the caller.
                LogUtil.error(TAG, "loadIMPreview fail, hdFileUri=$hdFileUri, e=${e?.message}")
                callback?.onFailure(e)
                return false
            }
        }

        /**
         * 预览回调链专用：仅通知外部加载成功，不做磁盘缓存。
         */
        private class CallbackPreviewListener(
            private val callback: ImageLoadListener?,
        ) : BaseRequestListener<Drawable>() {
            override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callback?.onSuccess(dataSource)
                return false
            }
        }

        /**
         * 全尺寸预览回调链专用：加载成功时通知外部并缓存到磁盘。
         */
        private class UrlPreviewLoadListener(
            private val url: String,
            private val callback: ImageLoadListener?,
            private val cacheKey: String,
            private val cacheFile: File,
        ) : BaseRequestListener<Drawable>() {
            /**
             * Runs on every success of the network fallback, whatever the DataSource, so each
             * success starts a new copy.
             */
            override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callback?.onSuccess(dataSource)
                cacheToDisk(cacheKey, cacheFile)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
                LogUtil.error(TAG, "loadIMPreview fail, url=$url, e=${e?.message}")
                callback?.onFailure(e)
                return false
            }
        }

        // endregion

        /**
         * 下载 URL 到本地文件并缓存到磁盘。
         * 如果在工作线程中调用，会阻塞至下载完成。
         */
        private fun downloadToFile(url: String, cacheFile: File) {
            try {
                val glide = GlideHelper.withContext(JTApp.context)
                // onlyRetrieveFromCache(true) keeps this off the network: it reads the copy Glide
                // holds for url, and get() blocks until that copy is found. If url is not cached,
                // get() throws and the catch below only logs.
                val srcFile = glide.downloadOnly().load(url).onlyRetrieveFromCache(true).submit().get()
                // Copying out of Glide's cache leaves a photo file that getPhotoFile callers find
                // even after Glide evicts its entry.
                FileUtils.copyFile(File(srcFile.absolutePath), cacheFile)
                LogUtil.info(TAG, "cache to disk ok: $url -> ${cacheFile.absolutePath}")
            } catch (e: Throwable) {
                // Catching Throwable keeps a failed copy from crashing the background thread.
                LogUtil.exception(TAG, "cache to disk fail", e)
            }
        }

        /**
         * 异步将网络图片下载缓存到指定磁盘文件（create thread）。
         */
        private fun cacheToDisk(url: String, cacheFile: File) {
            // Starts a new thread for every call, because downloadToFile blocks until the copy is
            // done.
            Thread { downloadToFile(url, cacheFile) }.start()
        }

        /**
         * 构建带尺寸与变换的基础请求。
         */
        private fun buildRequest(
            tag: String,
            iv: ImageView,
            width: Int,
            height: Int,
            isBlur: Boolean,
            cornerRadius: Int,
            fromUid: String = ""
        ): RequestBuilder<Drawable> {
            // override makes Glide decode to width×height whatever the view's size.
            val options = GlideHelper.withView(iv)
                .load(tag.appendFromUid(fromUid))
                .override(width, height)
            // transforms
            val transforms = mutableListOf<Transformation<Bitmap?>>()
            // List order is CenterCrop() first, then blur, then corners.
            if (isBlur) {
                transforms += jp.wasabeef.glide.transformations.BlurTransformation(25, 4)
            }
            // A zero or negative radius adds no corners.
            if (cornerRadius > 0) {
                transforms += jp.wasabeef.glide.transformations.RoundedCornersTransformation(cornerRadius, 0)
            }
            // With neither blur nor corners, centerCrop() is used instead of a transform list.
            return if (transforms.isNotEmpty()) {
                // MultiTransformation applies its list in order, so CenterCrop at index 0 means
                // blur and corners work on the cropped bitmap. For example, isBlur=true with
                // cornerRadius=8 gives [CenterCrop, Blur, RoundedCorners(8, 0)].
                transforms.add(0, com.bumptech.glide.load.resource.bitmap.CenterCrop())
                options.transform(com.bumptech.glide.load.MultiTransformation(transforms))
            } else {
                options.centerCrop()
            }
        }


        // endregion

        private const val TAG = "JTImageLoader"
    }
}
