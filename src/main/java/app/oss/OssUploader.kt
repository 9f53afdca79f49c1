/*
 * Downloads and uploads files through object storage using RxJava streams. download returns a
 * cached file if one exists. Otherwise, concurrent callers for the same uri share one download
 * into a ".temp" file, which is renamed on completion, and every waiting emitter receives each
 * event. upload fills in size, md5 and suffix on the ROFileUrl, asks the server for storage
 * credentials, and tries the returned providers in order. It then exchanges the finished uri
 * through encryptOSS. Both directions pass progress through uploadTransformer, and pendingRequests
 * is the only shared state, always accessed under its own lock.
 */
package app.oss

import account.Schedulers as AppSchedulers
import account.NetworkTransformers
import android.webkit.MimeTypeMap
import app.download.FileDownloadSupport
import app.errors.ErrorCodeException
import app.image.EncryptedUriCache
import app.image.EncryptedUriCache.appendFromUid
import app.system.MtcDelegate
import app.util2.FileUtils
import app.util2.LogUtil
import app.util2.MediaUtils
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.oss.OSSResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Function
import oss.upload.UploadFlow
import upload.UploadRepository
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

abstract class OssUploader {

    companion object INSTANCE {

        /**
         * Maps a uri to the emitters waiting for its download. The first emitter's call starts the
         * download and later ones only receive forwarded events. The entry is removed on
         * completion, on error, or in doFinally.
         */
        private val pendingRequests = HashMap<String, MutableCollection<ObservableEmitter<OssResponse>>>()

        fun download(uri: String, fromUid: String): Observable<OssResponse> {
            // Nothing happens until subscription, and each subscriber runs subscribeFile with its
            // own emitter.
            return Observable.create { emitter -> subscribeFile(uri, fromUid, emitter) }
        }

        private fun subscribeFile(uri: String, fromUid: String, emitter: ObservableEmitter<OssResponse>) {
            val file = File(MediaUtils.getImCacheFilePath(uri))
            // A zero-length file counts as missing, so an empty cache file is downloaded again
            // instead of being served.
            if (file.isFile && file.length() > 0) {
                emitter.onNext(OssResponse(file.absolutePath))
                emitter.onComplete()
                return
            }

            // Concurrent requests for the same uri share one download
            val registered = synchronized(pendingRequests) {
                var emitters = pendingRequests[uri]
                if (emitters == null) {
                    emitters = mutableListOf(emitter)
                } else {
                    emitters.add(emitter)
                }
                pendingRequests[uri] = emitters
                // A second subscriber for the same uri makes the list size 2. Its call returns
                // here (a non-local return out of the inline synchronized block), and it waits for
                // events forwarded by the first call.
                if (emitters.size > 1) {
                    return
                }
                // The list instance stored in the map is kept so doFinally can recognise whether
                // the entry still belongs to this download.
                emitters
            }

            // Data goes to a sibling temp file and is only renamed at 100 percent, so a partial
            // download never satisfies the cache check above.
            val temp = File(file.absolutePath + ".temp")
            if (temp.length() > 0) {
                // Delete the failed non empty file before try again.
                temp.delete()
            }
            temp.deleteOnExit()
            Observable.just(uri)
                    .map { url ->
                        // For files encrypted with cryption, must add fromUid
                        if (EncryptedUriCache.isEncryptedUri(url)) {
                            // The fromUid is appended before the prefix is stripped, and the
                            // result is resolved through getOSSFileUrl to get the address actually
                            // downloaded.
                            val encryptedUri = url.appendFromUid(fromUid)
                            ApiClientHelper.getInstance().getOSSFileUrl(EncryptedUriCache.stripEncryptedPrefix(encryptedUri))
                        } else {
                            url
                        }
                    }
                    .flatMap { url ->
                        FileDownloadSupport.download(url.normalizeUrl(), temp.absolutePath)
                    }
                    .cast(OssResponse::class.java)
                    .doOnNext { response ->
                        if (response.percent == 100 && File(response.uri).renameTo(file)) {
                            // If the rename fails, the response keeps pointing at the temp file
                            // path.
                            response.uri = file.absolutePath
                        }
                    }
                    .compose(uploadTransformer())
                    .doOnNext { response ->
                        synchronized(pendingRequests) { pendingRequests[uri]?.toList() }?.forEach {
                            // The list is copied under the lock and emitted outside it, so
                            // emitters are called without holding pendingRequests.
                            it.onNext(response)
                        }
                    }
                    .doOnComplete {
                        // The entry is removed before completing, so a subscriber arriving
                        // afterwards does not join a finished download. Its own call then finds
                        // the renamed cache file.
                        synchronized(pendingRequests) { pendingRequests.remove(uri) }?.forEach {
                            it.onComplete()
                        }
                    }
                    .doOnError { e ->
                        synchronized(pendingRequests) { pendingRequests.remove(uri) }?.forEach {
                            // Emitters whose subscribers have already disposed are skipped.
                            if (!it.isDisposed) {
                                it.onError(e)
                            }
                        }
                    }
                    .onErrorResumeWith(Observable.empty())
                    .doFinally {
                        synchronized(pendingRequests) {
                            // The identity check removes only this download's list. A newer
                            // download for the same uri, started after an earlier removal, holds a
                            // different list and is left alone.
                            if (pendingRequests[uri] === registered) {
                                pendingRequests.remove(uri)
                            }
                        }
                    }
                    .subscribe()
        }

        private fun recoverMissingPath(url: ROFileUrl, throwable: Throwable): Observable<OssResponse> {
            // Code -111 comes from fillFileInfo or uploadWithOssTypes when there is no usable
            // local file. If the ROFileUrl already carries an encryptedUrl, that value is emitted
            // as the result instead of failing.
            if (throwable is ErrorCodeException && throwable.reason == -111) {
                // Use encrypted uri if file path is null.
                if (!url.encryptedUrl.isNullOrEmpty()) {
                    return Observable.just(OssResponse(url.encryptedUrl))
                }
            }
            return Observable.error(throwable)
        }

        private fun fillFileInfo(filePath: String, suffix: String, url: ROFileUrl) {
            // A non-empty md5 means the info is already filled, so length and suffix are left
            // untouched.
            if (!url.md5.isNullOrEmpty()) return
            // Exceptions.propagate lets these checked-style errors escape the doOnNext lambda,
            // where they become onError and reach recoverMissingPath.
            if (filePath.isEmpty()) throw Exceptions.propagate(ErrorCodeException(-111, "empty file path"))
            val fileSize = File(filePath).length()
            if (fileSize == 0L) {
                throw Exceptions.propagate(ErrorCodeException(-111, "file not exist"))
            }
            url.length = fileSize
            url.md5 = BinaryUtil.calculateBase64Md5(filePath)
            val extension = MimeTypeMap.getFileExtensionFromUrl(filePath)
            // For "/x/a.jpg" the suffix becomes "jpg". For a path without a known extension, the
            // caller's default suffix is used.
            url.suffix = if (MimeTypeMap.getSingleton().hasExtension(extension)) extension else suffix
        }

        private fun requestOssUpload(usage: String, ossFolder: String?, filePath: String, fileUrl: ROFileUrl): Observable<OssResponse> {
            // The server receives the file's suffix, md5, length and duration and answers with a
            // list of provider descriptors, which the upload walks in order.
            return ApiClientHelper.getInstance().getOSS(usage, fileUrl.suffix, fileUrl.md5, fileUrl.length.toString(), fileUrl.duration, ossFolder)
                    .compose(NetworkTransformers.ioToMainTransformer())
                    .flatMap { getOSSDataBeanList ->
                        uploadWithOssTypes(filePath, fileUrl, getOSSDataBeanList)
                    }
        }

        private fun uploadWithOssTypes(filePath: String, fileUrl: ROFileUrl, getOSSDataBeanList: List<OSSResponse.GetOSSDataBean>): Observable<OssResponse> {
            // An empty provider list makes first() throw.
            val firstOSSDataBean = getOSSDataBeanList.first()
            var retry = 0
            var hasResponse = false
            var getOSSDataBean: OSSResponse.GetOSSDataBean? = null
            var firstRetryFailMsg = ""
            val firstFileUrl = firstOSSDataBean.fileUrl
            // When the first descriptor already carries a fileUrl, that url is emitted directly
            // and no bytes are sent.
            if (!firstFileUrl.isNullOrBlank()) {
                return Observable.just(OssResponse(firstOSSDataBean.fileUrl))
            } else if (filePath.isEmpty()) {
                throw Exceptions.propagate(ErrorCodeException(-111, "upload fail due to invalid file"))
            }
            // Each retry moves on to the next provider in the list
            return Observable.just(getOSSDataBeanList)
                    .doOnNext {
                        // This runs again on each resubscription by retryWhen, so every attempt
                        // picks the descriptor at the current retry index and starts with
                        // hasResponse false.
                        hasResponse = false
                        getOSSDataBean = getOSSDataBeanList[retry]
                    }
                    .flatMap { beanList ->
                        provideProvider(getOSSDataBean!!, filePath, fileUrl, beanList)
                    }
                    .retryWhen { objectObservable ->
                        objectObservable.flatMap { throwable ->
                            if (!hasResponse && MtcDelegate.isNetAvailable() && retry < getOSSDataBeanList.size - 1) {
                                if (retry == 0) {
                                    firstRetryFailMsg = throwable.message ?: ""
                                }
                                // retry is incremented before resubscription, so the next doOnNext
                                // reads the next descriptor.
                                LogUtil.debug("JTOSSTracker", "uploadRetry:" + ++retry)
                                Observable.just(true)
                            } else {
                                Observable.error<Boolean>(throwable)
                            }
                        }
                    }
                    .flatMap { response ->
                        hasResponse = true
                        // Only the final event is exchanged through encryptOSS, which replaces its
                        // uri. Intermediate progress events pass through unchanged.
                        if (response.percent == 100) {
                            if (retry > 0) {
                                // A success is tracked only when at least one provider switch
                                // happened, along with the first failure's message.
                                OssTracker.trackUploadRetryOk(getOSSDataBean!!.provider, firstRetryFailMsg)
                            }
                            ApiClientHelper.getInstance().encryptOSS(getOSSDataBean!!.provider, response.uri, fileUrl.md5)
                                    .compose(NetworkTransformers.ioToMainTransformer())
                                    .map { s ->
                                        response.uri = s
                                        response
                                    }
                        } else {
                            Observable.just(response)
                        }
                    }
                    .doOnError { throwable ->
                        if (retry > 0) {
                            // A failure is tracked only after a switch, against the provider that
                            // was tried last.
                            OssTracker.trackUploadRetryFail(getOSSDataBean!!.provider, throwable.message)
                        }
                    }
        }

        private fun provideProvider(getOSSDataBean: OSSResponse.GetOSSDataBean, filePath: String, fileUrl: ROFileUrl, getOSSDataBeanList: List<OSSResponse.GetOSSDataBean>): ObservableSource<OssResponse> {
            // The provider string selects the uploader. The required credential fields use !!, so
            // a null one throws. An unknown provider throws code -116 inside flatMap, which counts
            // as a failed attempt for retryWhen.
            return when (getOSSDataBean.provider) {
                "aliyun" -> {
                    val contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileUrl.suffix)
                    UploadFlow.createUpload(filePath, contentType, getOSSDataBean.endPoint!!, getOSSDataBean.accessKeyId!!,
                            getOSSDataBean.accessKeySecret!!, getOSSDataBean.securityToken!!, getOSSDataBean.bucketName!!, getOSSDataBean.absolutePath!!)
                }
                "google" -> {
                    val contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileUrl.suffix)
                    UploadRepository.upload(filePath, contentType, getOSSDataBean.bucketName!!, getOSSDataBean.absolutePath!!)
                }
                else -> {
                    throw ErrorCodeException(-116)
                }
            }
        }

        private fun uploadWithPercent(upstream: Observable<OssResponse>): ObservableSource<OssResponse> {
            // Repeated percent values are dropped, then progress is sampled every 20 ms. emitLast
            // is true, so the final event still arrives before completion.
            return upstream.distinctUntilChanged { it.percent }
                    .sample(20, TimeUnit.MILLISECONDS, true)
                    .observeOn(AppSchedulers.progressScheduler())
        }

        fun uploadTransformer(): ObservableTransformer<OssResponse, OssResponse> {
            return ObservableTransformer { uploadWithPercent(it) }
        }

        @JvmOverloads
        fun upload(usage: String, fileUrl: ROFileUrl, defFilePath: String?, defExtension: String, ossFolder: String? = null): Observable<OssResponse> {
            return doUpload(usage, fileUrl, defFilePath, defExtension, ossFolder).compose(uploadTransformer())
        }

        private fun doUpload(usage: String, fileUrl: ROFileUrl, defFilePath: String?, defExtension: String, ossFolder: String?): Observable<OssResponse> {
            // The resolved local uri wins. Otherwise defFilePath is used, and if that is null the
            // path is empty, which makes fillFileInfo fail with -111 unless md5 is already set.
            val src = FileUtils.resolveFilePath(fileUrl.localUriString) ?: ""
            val filePath = src.takeIf { it.isNotEmpty() } ?: defFilePath ?: ""
            return Observable.just(fileUrl)
                    .doOnNext { fillFileInfo(filePath, defExtension, it) }
                    .compose(NetworkTransformers.ioToMainTransformer())
                    .flatMap { fileUrl ->
                        requestOssUpload(usage, ossFolder, filePath, fileUrl)
                    }
                    .onErrorResumeNext(Function<Throwable, ObservableSource<OssResponse>> { throwable ->
                        recoverMissingPath(fileUrl, throwable)
                    })
        }
    }
}
