package app.group

import account.Schedulers
import app.errors.ErrorCodeException
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.http.ApiClientHelper
import org.json.JSONObject
import io.reactivex.rxjava3.exceptions.Exceptions

/**
 * pendingLogIds holds log ids and url keys whose scans are in flight. setInFlight reads it.
 */
object ChatHistorySync {

    private val pendingLogIds = mutableSetOf<String>()
    private val pendingUrlKeys = mutableSetOf<String>()

    fun getUrlKeys(): MutableSet<String> = pendingUrlKeys

    fun setInFlight(callLog: CallLog): Boolean = pendingLogIds.contains(callLog.logId.toString())

    fun processCallLog(callLog: CallLog, chatHistoryLogImdnId: String) {
        // This path adds the log's media url key to pendingLogIds, and processUrlKey removes that
        // key.
        io.reactivex.rxjava3.core.Observable.v0(callLog)
            .G0(Schedulers.io())
            .y0 { getEncryptedMediaUrl(callLog.content, callLog.type) }
            .c0 { pendingLogIds.add(it) }
            .g0 { processUrlKey(it, chatHistoryLogImdnId) }
            .J0(io.reactivex.rxjava3.core.Observable.Z())
            .f1()
    }

    fun syncCallLog(callLog: CallLog): io.reactivex.rxjava3.core.Observable<Boolean> {
        val logId = callLog.logId
        val imdnId = callLog.imdnId
        val content = callLog.content
        val type = callLog.type
        // Marked before scanning starts so setInFlight is true while it runs. It is removed again
        // in the final step.
        pendingLogIds.add(logId.toString())
        return io.reactivex.rxjava3.core.Observable.v0(true)
            .G0(Schedulers.io())
            .y0 {
                if (type == "ChatHistory") {
                    parseSensitiveItems(JSONObject(content).getJSONArray("chatList"))
                } else {
                    setOf(getEncryptedMediaUrl(content, type))
                }
            }
            .g0 { urlKeySet ->
                if (urlKeySet.isEmpty()) {
                    // An empty key set is treated as not sensitive, which gives status 2.
                    io.reactivex.rxjava3.core.Observable.v0(false)
                } else {
                    // A sensitive result raises error -153 so the scan stops at the first hit.
                    io.reactivex.rxjava3.core.Observable.p0(urlKeySet)
                        .g0 { urlKey -> ApiClientHelper.getInstance().fetchScanResult(urlKey) }
                        .T { isSensitive ->
                            if (isSensitive) {
                                throw Exceptions.a(ErrorCodeException(-153, "sensitive chat history call log"))
                            }
                        }
                        .y0 { false }
                        .o1(1)
                        .K0 { error ->
                            if (error is ErrorCodeException && error.reason == -153) {
                                io.reactivex.rxjava3.core.Observable.v0(true)
                            } else {
                                io.reactivex.rxjava3.core.Observable.a0(error)
                            }
                        }
                }
            }
            .G0(Schedulers.background())
            .T { isSensitive -> updateCallLogStatus(imdnId, if (isSensitive) 3 else 2) }
            .G0(Schedulers.mainThread2())
            .N { pendingLogIds.remove(logId.toString()) }
    }

    private fun processUrlKey(
        urlKey: String, imdnId: String
    ): io.reactivex.rxjava3.core.Observable<Boolean> = io.reactivex.rxjava3.core.Observable.v0(urlKey)
        .g0 { ApiClientHelper.getInstance().fetchScanResult(urlKey) }
        .G0(Schedulers.background())
        .T { isSensitive -> updateCallLogStatus(imdnId, if (isSensitive) 3 else 2, urlKey) }
        .G0(Schedulers.mainThread2())
        .N { pendingLogIds.remove(urlKey) }
}
