package callback

import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Where a dialog-like screen reports its outcome when its view goes away: true for done, then
 * completion.
 */
typealias DialogResultCallback = PublishSubject<Boolean>
