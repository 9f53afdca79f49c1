package app.group;

import com.zenrimex.cyvabex.calllog.CallLog;

import account.ValuePair;

import app.calllog.playback.ImdnProgressMessage;

import app.oss.OssResponse;

/**
 * Forwards upload progress for the call log it was created with.
 */
public class UploadProgressObserver extends ValuePair {
    public UploadProgressObserver(CallLog callLog) {
        super(callLog);
    }

    @Override
    public void accept(Object o) {
        reportUploadProgress((OssResponse) o);
    }

    // The upload fills at most 99% of the progress.
    public void reportUploadProgress(OssResponse response) {
        // The product is truncated, e.g. 50 reports 49 and 100 reports 99.
        ImdnProgressMessage.Companion.create(((CallLog) getFirst()).getImdnId(), (int) (response.getPercent() * 0.99F));
    }
}
