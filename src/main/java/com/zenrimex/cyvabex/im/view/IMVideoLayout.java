/*
 * Shows a video message's thumbnail, duration and transfer state, and updates itself from message
 * events while attached. On attach it subscribes to the event stream for the current messageId,
 * keeps only the events whose IMDN id matches, and applies each one on the main thread. The
 * subscription is tied to this view's lifetime. setMessageId has to run before the view is
 * attached, because the id is read once at subscribe time.
 */
package com.zenrimex.cyvabex.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import account.ImdnEventCache;
import account.Schedulers;

import app.lifecycle.AutoDisposeHelper;

import app.calllog.playback.ImMessageBase;
import app.calllog.playback.ImStatusMessage;
import app.calllog.playback.ImdnDeliveryMessage;

import res.LayoutIds;
import app.res.ViewIds;

public class IMVideoLayout extends FrameLayout {

    public IMVideoMaskView maskView;
    public TextView timeLabel;
    public ProgressWheel progressWheel;
    public String messageId;
    public ImageView statusIcon;

    public IMVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    // The views under the names the video message holder reads.
    public TextView getTvDuration() {
        return timeLabel;
    }

    public ImageView getIvStatus() {
        return statusIcon;
    }

    public ImageView getIvThumbnail() {
        return maskView;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final void initViews() {
        View.inflate(getContext(), LayoutIds.layout_im_video, this);

        maskView = (IMVideoMaskView) findViewById(ViewIds.video_mask);
        timeLabel = (TextView) findViewById(ViewIds.tv_time);
        statusIcon = (ImageView) findViewById(ViewIds.iv_status);
        progressWheel = (ProgressWheel) findViewById(ViewIds.progress_wheel);

        // Starts full, so a freshly inflated layout shows no pending progress until an event
        // arrives.
        progressWheel.setInstantProgress(1);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // follow only the events of the message shown in this layout
        ImdnEventCache.instance.observeEvent(messageId)
                .filter(o -> matchesMessageId(o))
                .observeOn(Schedulers.factory.mainThread())
                .doOnNext(o -> applyState(o))
                .compose(AutoDisposeHelper.scopeOf(this))
                .subscribe();
    }

    public final void applyState(ImMessageBase message) {
        // The status icon is hidden for valid messages and shown for invalid ones.
        if (message.isValid()) {
            statusIcon.setVisibility(GONE);
        } else {
            statusIcon.setVisibility(VISIBLE);
        }

        if (message instanceof ImdnDeliveryMessage) {
            ImdnDeliveryMessage deliveryMessage = (ImdnDeliveryMessage) message;
            // A delivered delivery event switches the wheel to spinning and skips the progress
            // update below.
            if (deliveryMessage.getDelivered()) {
                progressWheel.spin();
                return;
            }
        }

        // Every other event first stops any spin left by an earlier delivery event.
        if (progressWheel.isSpinning()) {
            progressWheel.stopSpinning();
        }

        if (!(message instanceof ImStatusMessage)) {
            return;
        }

        ImStatusMessage statusMessage = (ImStatusMessage) message;
        // State codes from 0 to 99, and those above 100, are read as percent, so 45 becomes 0.45;
        // a code of 100 or a negative code sets the wheel full. Incoming progress jumps straight
        // to the value, while outgoing progress animates.
        if (statusMessage.getStateCode() >= 0 && statusMessage.getStateCode() != 100) {
            if (statusMessage.isIncoming()) {
                progressWheel.setInstantProgress(statusMessage.getStateCode() / 100f);
            } else {
                progressWheel.setProgress(statusMessage.getStateCode() / 100f);
            }
        } else {
            progressWheel.setInstantProgress(1);
        }
    }

    private boolean matchesMessageId(ImMessageBase message) {
        // TextUtils.equals treats two nulls as equal and a null against a value as different.
        return TextUtils.equals(messageId, message.getImdnId());
    }
}
