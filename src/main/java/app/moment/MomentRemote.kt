package app.moment

import app.media3.MomentComment
import app.media3.MomentItem
import app.media3.MomentMedia
import app.media3.toROFileUrl
import app.oss.OssUploader
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.moment.CommentBean
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentData
import io.reactivex.rxjava3.core.Observable
import ralsarix.RalsaRix

/**
 * The moment calls to the back end. Each sends one change of a moment or a comment and stores the
 * server's answer through [MomentManager], which keeps the local copy that the screens show.
 */
object MomentRemote {

    private const val TIMELINE_PAGE = 20L

    /**
     * Uploads the moment's files that have no url yet, publishes the moment and stores the
     * published moment. While it runs, the moment's task keeps the pending publisher off it.
     */
    fun createPublishObservable(moment: MomentItem, trackFromPath: String? = null): Observable<MomentBean> {
        val movie = moment.type == "Moment.Movie"
        return Observable.fromIterable(moment.fileList.toList())
            .concatMap { uploadFile(it, movie) }
            .toList().toObservable()
            .flatMap { ApiClientHelper.getInstance().momentPublish(moment) }
            .flatMap { MomentManager.postMomentObservable(moment, it) }
            .doOnSubscribe { MomentManager.addTask(moment.momentUuid, it) }
            .doOnNext { trackFromPath?.let { path -> RalsaRix.trackPostOk(path, "post") } }
            .doOnError { e -> trackFromPath?.let { RalsaRix.trackPostFail(it, "post", e.message ?: "") } }
            .doFinally { MomentManager.removeTask(moment.momentUuid) }
    }

    // The finished upload's url goes into the file, with the md5 and suffix worked out for it.
    private fun uploadFile(file: MomentMedia, movie: Boolean): Observable<MomentMedia> {
        if (!file.fileUrl.isNullOrEmpty()) return Observable.just(file)
        val fileUrl = file.toROFileUrl()
        return OssUploader.upload("moment", fileUrl, file.localPath, if (movie) "mp4" else "jpg")
            .filter { it.percent == 100 }
            .firstOrError().toObservable()
            .map {
                file.fileUrl = it.uri
                file.fileMd5 = fileUrl.md5
                file.fileSuffix = fileUrl.suffix
                file
            }
    }

    // A moment that never reached the server has nothing to delete there.
    fun deleteMoment(moment: MomentItem): Observable<Boolean> {
        val momentId = moment.momentId
        if (momentId.isNullOrBlank()) return Observable.just(true)
        return ApiClientHelper.getInstance().momentDelete(momentId)
            .flatMap { MomentManager.deleteMomentObservable(momentId) }
    }

    /** The moments as the server has them now; the ones it no longer gives are marked deleted. */
    fun getMoments(momentIds: List<String>): Observable<List<MomentBean>> {
        return ApiClientHelper.getInstance().momentDetailList(momentIds)
            .flatMap { list ->
                MomentManager.refreshMoments(list, momentIds - list.map { it.momentId }.toSet()).map { list }
            }
    }

    /** A page of the timeline's moments created before [time] (0: the newest), stored for the feed. */
    fun getTimeline(time: Long): Observable<List<MomentBean>> {
        // The request's body takes the newest creation time, the oldest and the page size, in that order.
        return ApiClientHelper.getInstance().momentTimeline(if (time > 0) time.toString() else null, null, TIMELINE_PAGE)
            .flatMap { list -> MomentManager.refreshMoments(list).map { list } }
    }

    fun likeMoment(moment: MomentItem, like: Boolean, emoji: String): Observable<Boolean> {
        return ApiClientHelper.getInstance().momentLike(moment.momentId, like, emoji)
            .flatMap { MomentManager.likeMomentObservable(moment.momentId, moment.sortTime, like, emoji) }
    }

    /** Posts a comment stored by MomentManager.createComment and stores the server's id and time. */
    fun uploadComment(comment: MomentComment): Observable<CommentBean> {
        return ApiClientHelper.getInstance().momentCommentPost(comment.momentId, comment.commentUuid, comment.commentInfo, comment.toUser?.uid)
            .flatMap { MomentManager.postCommentObservable(comment, it) }
            .doOnSubscribe { MomentManager.addTask(comment.commentUuid, it) }
            .doFinally { MomentManager.removeTask(comment.commentUuid) }
    }

    fun deleteComment(comment: MomentComment): Observable<Boolean> {
        return ApiClientHelper.getInstance().momentCommentDelete(comment.momentId, comment.commentUuid)
            .flatMap { MomentManager.markCommentDeleted(comment.commentUuid) }
    }

    /** A page of the moment's comments after [lastCommentUuid], merged into the stored ones. */
    fun getComments(momentId: String, lastCommentUuid: String?, limit: Int): Observable<MomentGetCommentData> {
        return ApiClientHelper.getInstance().momentCommentList(momentId, lastCommentUuid, limit)
            .flatMap { data -> MomentManager.syncCommentsObservable(data, momentId, lastCommentUuid).map { data } }
    }
}
