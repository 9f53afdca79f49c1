/*
 * A progress wheel that shows a status message's stateCode as a percentage for one imdn id.
 * observeProgress swaps any earlier subscription for a new ImdnEventCache stream, filtered to that
 * id's ImStatusMessage events and delivered on the main thread to updateProgress. When the stream
 * ends, doFinally clears the stored id and subscription and hides the wheel.
 */
package com.zenrimex.cyvabex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.calllog.playback.ImStatusMessage
import app.lifecycle.AutoDisposeHelper
import account.ImdnEventCache
import account.Schedulers as AppSchedulers
import com.pnikosis.materialishprogress.ProgressWheel
import io.reactivex.rxjava3.disposables.Disposable

class IMPercentView(context: Context, attrs: AttributeSet) : ProgressWheel(context, attrs) {

    private var imdnId = ""
    private var subscription: Disposable? = null

    // Hidden for a negative state code or at 100
    private fun updateProgress(status: ImStatusMessage) {
        if (status.stateCode < 0 || status.stateCode == 100) {
            visibility = View.GONE
        } else {
            if (status.isIncoming()) {
                // For example, a stateCode of 45 gives 0.45 of a full wheel.
                setInstantProgress(status.stateCode / 100F)
            } else {
                setProgress(status.stateCode / 100F)
            }
            visibility = View.VISIBLE
        }
    }

    fun observeProgress(imdnId: String) {
        // Calling again with the current id keeps the running stream rather than restarting it.
        if (this.imdnId != imdnId) {
            this.imdnId = imdnId
            subscription?.dispose()
            // The filter lambda captures the parameter, not the field, so later changes to the
            // field don't change what this stream accepts.
            subscription = ImdnEventCache.observeEvent(imdnId)
                .filter { imdnId == it.imdnId }
                .filter { it is ImStatusMessage }
                .map { it as ImStatusMessage }
                .observeOn(AppSchedulers.mainThread())
                .doOnNext {
                    updateProgress(it)
                }
                .compose(AutoDisposeHelper.bindToView(this))
                .doFinally {
                    // doFinally runs on completion, error or disposal, so the view is always left
                    // hidden with no tracked id.
                    subscription = null
                    this@IMPercentView.imdnId = ""
                    visibility = View.GONE
                }
                .subscribe()
        }
    }

}
