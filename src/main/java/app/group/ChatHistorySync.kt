package app.group

import account.Schedulers
import app.errors.ErrorCodeException
import app.group.CallLogParentalControl.getEncryptedMediaUrl
import app.group.CallLogParentalControl.parseSensitiveItems
import app.group.CallLogParentalControl.updateCallLogStatus
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.http.ApiClientHelper
import org.json.JSONObject
import io.reactivex.rxjava3.exceptions.Exceptions
import java.util.Collections

/**
 * pendingLogIds holds log ids and url keys whose scans are in flight. containsLog reads it.
 */
object ChatHistorySync {

    private val pendingLogIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
    private val pendingUrlKeys = mutableSetOf<String>()

    val urlKeys: MutableSet<String> get() = pendingUrlKeys

    fun containsLog(callLog: CallLog): Boolean = pendingLogIds.contains(callLog.logId.toString())

    fun processCallLog(callLog: CallLog, chatHistoryLogImdnId: String) {
        // This path adds the log's media url key to pendingLogIds, and processUrlKey removes that
        // key.
        io.reactivex.rxjava3.core.Observable.just(callLog)
            .observeOn(Schedulers.io())
            .map { getEncryptedMediaUrl(callLog.content, callLog.type) }
            .filter { pendingLogIds.add(it) }
            .flatMap { processUrlKey(it, chatHistoryLogImdnId) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

    fun syncCallLog(callLog: CallLog): io.reactivex.rxjava3.core.Observable<Boolean> {
        val logId = callLog.logId
        val imdnId = callLog.imdnId
        val content = callLog.content
        val type = callLog.type
        // Marked before scanning starts so containsLog is true while it runs. It is removed again
        // in the final step.
        pendingLogIds.add(logId.toString())
        return io.reactivex.rxjava3.core.Observable.just(true)
            .observeOn(Schedulers.io())
            .map {
                if (type == "ChatHistory") {
                    parseSensitiveItems(JSONObject(content).getJSONArray("chatList"))
                } else {
                    setOf(getEncryptedMediaUrl(content, type))
                }
            }
            .flatMap { urlKeySet ->
                if (urlKeySet.isEmpty()) {
                    // An empty key set is treated as not sensitive, which gives status 2.
                    io.reactivex.rxjava3.core.Observable.just(false)
                } else {
                    // A sensitive result raises error -153 so the scan stops at the first hit.
                    io.reactivex.rxjava3.core.Observable.fromIterable(urlKeySet)
                        .flatMap { urlKey -> ApiClientHelper.getInstance().fetchScanResult(urlKey) }
                        .doOnNext { isSensitive ->
                            if (isSensitive) {
                                throw Exceptions.propagate(ErrorCodeException(-153, "sensitive chat history call log"))
                            }
                        }
                        .map { false }
                        .takeLast(1)
                        .onErrorResumeNext { error ->
                            if (error is ErrorCodeException && error.reason == -153) {
                                io.reactivex.rxjava3.core.Observable.just(true)
                            } else {
                                io.reactivex.rxjava3.core.Observable.error(error)
                            }
                        }
                }
            }
            .observeOn(Schedulers.background())
            .doOnNext { isSensitive -> updateCallLogStatus(imdnId, if (isSensitive) 3 else 2) }
            .observeOn(Schedulers.mainThread2())
            .doFinally { pendingLogIds.remove(logId.toString()) }
    }

    private fun processUrlKey(
        urlKey: String, imdnId: String
    ): io.reactivex.rxjava3.core.Observable<Boolean> = io.reactivex.rxjava3.core.Observable.just(urlKey)
        .flatMap { ApiClientHelper.getInstance().fetchScanResult(urlKey) }
        .observeOn(Schedulers.background())
        .doOnNext { isSensitive -> updateCallLogStatus(imdnId, if (isSensitive) 3 else 2, urlKey) }
        .observeOn(Schedulers.mainThread2())
        .doFinally { pendingLogIds.remove(urlKey) }
}
