/*
 * Queues download tasks, skipping any whose imdnId is already queued, and runs each as an RxJava
 * chain, with at most maxConcurrent tasks in DOWNLOADING at once. enqueue and cancelTasks change
 * the task list and then call startDownloads. startDownloads scans from just after currentIndex,
 * turns FAIL back into IDLE and subscribes IDLE tasks, storing each Disposable in jobs. When a
 * chain ends, its doFinally removes the job and calls startDownloads again, so finished downloads
 * pull in the next ones. State changes go through notifyUpdated, which reports a status to
 * ImChatManager before calling listeners, while progress goes through notifyAdded.
 */
package app.callback

import account.Schedulers
import app.calllog.playback.ImChatManager
import app.calllog.playback.ImdnDeliveryMessage
import app.callback.AvatarListener as TalkieListener
import app.callback.DownloadTask as JTTalkieDownloadTask
import app.oss.OssResponse as DownloadResult
import app.oss.OssUploader
import app.util2.LogUtil
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Queues talkie downloads and runs at most [maxConcurrent] of them at a time.
 */
object DownloadManager {

    /**
     * Read on every startDownloads call, so a new value takes effect at the next scan. With 1 and
     * one task DOWNLOADING, startDownloads returns at once.
     */
    var maxConcurrent = 1

    private val tasks = mutableListOf<JTTalkieDownloadTask>()

    /**
     * Position the next scan starts after. -1 makes the scan begin at index 0, and each started
     * task advances it by one.
     */
    private var currentIndex: Int = -1

    private val jobs = linkedMapOf<String, Disposable>()

    private val listeners = mutableListOf<TalkieListener>()

    fun addListener(listener: TalkieListener) {
        // Listeners are compared by equality, so adding the same one twice is ignored.
        if (listeners.contains(listener)) return
        listeners += listener
    }

    fun enqueue(task: JTTalkieDownloadTask) {
        // A duplicate imdnId is dropped with no notification, even when the earlier task has
        // already finished.
        if (tasks.any { it.imdnId == task.imdnId }) {
            return
        }

        // A blank url is failed and reported but never added to tasks, so the FAIL-to-IDLE scan
        // never retries it.
        if (task.url.isBlank()) {
            task.state = DownloadState.FAIL
            task.reason = "uri is empty"
            notifyUpdated(task)
            return
        }

        LogUtil.debug("JTTalkieDownloadManager", "add task:($currentIndex/${tasks.size - 1}), task:$task")
        tasks += task
        startDownloads()
    }

    fun cancelTasks(imdnIdList: List<String> = emptyList(), removeTask: Boolean = false) {
        if (tasks.isEmpty()) return
        LogUtil.debug("JTTalkieDownloadManager", "cancel tasks:($currentIndex/${tasks.size - 1}), imdnIdList(${imdnIdList.size}):$imdnIdList, removeTask:$removeTask")

        // An empty list cancels everything: all jobs are disposed, the scan restarts at 0, and
        // non-terminal tasks become CANCEL. This branch returns without calling startDownloads.
        if (imdnIdList.isEmpty()) {
            // Disposing runs each chain's doFinally, which calls removeJob and changes jobs, so
            // the values are copied before iterating.
            jobs.values.toList().forEach { it.dispose() }
            jobs.clear()
            currentIndex = -1
            tasks.filterNot { it.state.isTerminal }.forEach {
                it.state = DownloadState.CANCEL
                notifyUpdated(it)
            }
            if (removeTask) tasks.clear()
            return
        }

        // Walk the matches back to front so removals do not shift the remaining indexes.
        val targetIndexes = tasks.indices
            .filter { index -> imdnIdList.any { it == tasks[index].imdnId } }
            .reversed()

        targetIndexes.forEach { index ->
            val task = tasks[index]
            // Only a DOWNLOADING task can own a job to dispose.
            if (task.state == DownloadState.DOWNLOADING) {
                val downloadKey = toDownloadKey(task.imdnId)
                jobs[downloadKey]?.let {
                    it.dispose()
                    jobs.remove(downloadKey)
                }
            }
            if (!task.state.isTerminal) {
                task.state = DownloadState.CANCEL
                notifyUpdated(task)
            }

            if (removeTask) {
                tasks.removeAt(index)
                // Keeps the scan position on the same task. For example, removing index 2 when
                // currentIndex is 3 lowers it to 2, so the next scan still starts at the task that
                // was at 4 and now sits at 3.
                if (index <= currentIndex) currentIndex--
            }
        }

        // Fills any slots freed by the cancelled downloads.
        startDownloads()
    }

    private fun toDownloadKey(taskId: String): String = taskId

    private fun notifyAdded(task: JTTalkieDownloadTask) {
        listeners.forEach { it.onAvatarClick(task) }
    }

    private fun notifyUpdated(task: JTTalkieDownloadTask) {
        reportStateToCall(task)
        listeners.forEach { it.onAvatarLongClick(task) }
    }

    private fun reportStateToCall(task: JTTalkieDownloadTask) {
        val callStatus = when (task.state) {
            // SUCCESS and any other state send no status to ImChatManager.
            DownloadState.IDLE, DownloadState.DOWNLOADING -> 115
            DownloadState.FAIL, DownloadState.CANCEL -> 117
            else -> return
        }
        ImChatManager.updateDownloadState(task.imdnId, callStatus)
    }

    private fun startDownloads() {
        val downloadingCount = tasks.count { it.state == DownloadState.DOWNLOADING }
        if (downloadingCount >= maxConcurrent) return
        // FAIL counts as startable, because the scan below moves it back to IDLE.
        if (tasks.none { it.state == DownloadState.IDLE || it.state == DownloadState.FAIL }) return
        LogUtil.debug("JTTalkieDownloadManager", "handle download start:($currentIndex/${tasks.size - 1}), downloadingCount:$downloadingCount")

        var available = maxConcurrent - downloadingCount
        // When currentIndex is already the last index, this range is empty and nothing starts.
        for (index in (currentIndex + 1)..(tasks.size - 1)) {
            val task = tasks[index]
            if (task.state == DownloadState.FAIL) {
                task.state = DownloadState.IDLE
                notifyUpdated(task)
            }
            if (task.state != DownloadState.IDLE) {
                LogUtil.debug("JTTalkieDownloadManager", "download state invalid:$task")
                continue
            }
            val downloadKey = toDownloadKey(task.imdnId)
            if (jobs[downloadKey] != null) {
                LogUtil.debug("JTTalkieDownloadManager", "download duplicated:$task")
                continue
            }
            // Marked DOWNLOADING before subscribing, so a nested startDownloads call counts it
            // against maxConcurrent.
            task.state = DownloadState.DOWNLOADING
            available--
            currentIndex++
            LogUtil.debug("JTTalkieDownloadManager", "download start:($currentIndex/${tasks.size - 1}), downloadKey:$downloadKey, task:$task")
            notifyUpdated(task)
            // just(false).flatMap builds the download only on subscribe. Errors reach
            // onDownloadFailed and are then replaced by an empty stream, so subscribe() needs no
            // error handler. doFinally frees the slot.
            jobs[downloadKey] = io.reactivex.rxjava3.core.Observable.just(false)
                .flatMap { createDownloadObservable(task, it) }
                .observeOn(Schedulers.factory.getDefaultScheduler())
                .doOnNext { onDownloadSuccess(task, it) }
                .doOnError { onDownloadFailed(task, it) }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doFinally { removeJob(downloadKey) }
                .subscribe()
            // Stops the scan once every free slot has been used.
            if (available <= 0) {
                LogUtil.debug("JTTalkieDownloadManager", "handle download end:($currentIndex/${tasks.size - 1}), task:$task")
                break
            }
        }
    }

    private fun createDownloadObservable(task: JTTalkieDownloadTask, it: Boolean): io.reactivex.rxjava3.core.Observable<DownloadResult> {
        // Each response updates progress, takeLast(1) passes only the final one on, and subscribe
        // and finish send delivered and undelivered messages for the imdnId.
        return OssUploader.download(task.url, task.uid)
            .doOnNext { onDownloadProgress(task, it) }
            .takeLast(1)
            .flatMap { processResponse(task, it) }
            .doOnSubscribe { onDownloadStopped(task, it) }
            .doFinally { onDownloadFinally(task) }
    }

    private fun onDownloadProgress(task: JTTalkieDownloadTask, it: DownloadResult) {
        task.progress = it.percent
        notifyAdded(task)
    }

    private fun processResponse(task: JTTalkieDownloadTask, it: DownloadResult): ObservableSource<DownloadResult> {
        // Whatever observeAttach emits is what onDownloadSuccess receives.
        return ImChatManager.observeAttach(task.imdnId, it)
    }

    private fun onDownloadStopped(task: JTTalkieDownloadTask, it: Disposable) {
        ImdnDeliveryMessage.factory.sendDelivered(task.imdnId)
    }

    private fun onDownloadFinally(task: JTTalkieDownloadTask) {
        ImdnDeliveryMessage.factory.sendUndelivered(task.imdnId)
    }

    private fun onDownloadSuccess(task: JTTalkieDownloadTask, it: DownloadResult) {
        LogUtil.debug("JTTalkieDownloadManager", "download success:($currentIndex/${tasks.size - 1}), uri:${it.uri}, task:$task")
        task.apply {
            uri = it.uri
            state = DownloadState.SUCCESS
        }
        notifyUpdated(task)
    }

    private fun onDownloadFailed(task: JTTalkieDownloadTask, e: Throwable) {
        LogUtil.debug("JTTalkieDownloadManager", "download fail:($currentIndex/${tasks.size - 1}), error:$e, task:$task")
        task.apply {
            state = DownloadState.FAIL
            // Falls back to the exception's toString when its message is null or empty.
            reason = e.message.takeIf { !it.isNullOrEmpty() } ?: e.toString()
        }
        notifyUpdated(task)
    }

    private fun removeJob(downloadKey: String) {
        // Runs after completion, error or dispose, then rescans for the next IDLE task.
        jobs.remove(downloadKey)
        startDownloads()
    }
}
