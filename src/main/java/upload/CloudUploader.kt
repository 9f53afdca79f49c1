package upload

import android.net.Uri
import app.oss.OssAdException
import app.oss.OssResponse
import app.oss.UploadChannels
import auth.GoogleAuth
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.storage
import com.google.firebase.storage.storageMetadata
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import io.reactivex.rxjava3.core.Observable
import com.google.firebase.Firebase
import java.io.File
import java.util.concurrent.TimeUnit

class CloudUploader : UploadChannels() {
        fun createUploadObservable(
            filePath: String,
            metadata: String?,
            bucketName: String,
            absolutePath: String
        ): Observable<OssResponse> {
            // Each subscription runs sign-in and upload in its own coroutine on the IO dispatcher.
            return Observable.create { emitter ->
                val scope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, t -> emitter.tryOnError(t) })
                emitter.setCancellable { scope.cancel() }
                scope.launch {
                    try {
                        withContext(Dispatchers.Main) {
                            // Sign-in must finish before storage is touched; if it throws, the
                            // observable errors and no upload starts.
                            GoogleAuth.signInAnonymously2()
                        }
                    } catch (t: Throwable) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(OssAdException("signInAnonymously failure ${t.message}"))
                        }
                        return@launch
                    }
                    // Storage is bound to the given bucket, and one minute in milliseconds (60000)
                    // is passed to it.
                    val store = Firebase.storage("gs://$bucketName").apply {
                        setMaxUploadRetryTimeMillis(TimeUnit.MINUTES.toMillis(1))
                    }
                    val ref = store.reference.child(absolutePath)
                    // Metadata is only attached when a non-empty value is given
                    val sm = storageMetadata {
                        metadata?.let { if (it.isNotEmpty()) setContentType(it) }
                    }

                    val uploadTask = ref.putFile(Uri.fromFile(File(filePath)), sm).apply {
                        addOnProgressListener {
                            // Percent is 100 * bytesTransferred / totalByteCount with integer division, e.g. 250 of 1000
                            // gives 25; a zero value emits nothing.
                            if (it.getBytesTransferred() > 0) {
                                emitter.onNext(OssResponse(((100 * it.getBytesTransferred()) / it.getTotalByteCount()).toInt()))
                            }
                        }
                    }

                    coroutineContext.job.invokeOnCompletion { if (it != null) uploadTask.cancel() }

                    // Assigned inside the Main block; it is reached only after both the upload and
                    // the URL lookup succeed.
                    var successUrl: String? = null
                    try {
                        withContext(Dispatchers.Main) {
                            val taskResult = uploadTask.await()
                            val urlTask = taskResult.getStorage().downloadUrl
                            successUrl = urlTask.await().toString()
                        }
                    } catch (e: StorageException) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(
                                OssAdException(
                                    e.getErrorCode(),
                                    "httpResultCode=${e.getHttpResultCode()}, message=${e.message}"
                                )
                            )
                        }
                        return@launch
                    }
                    // The last item carries the download URL, after any progress items, then the
                    // stream completes.
                    emitter.onNext(OssResponse(successUrl))
                    emitter.onComplete()
                }
            }
        }
    }
