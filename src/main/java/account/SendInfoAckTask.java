/*
 * RxJava subscribe action that queues the CallLog from getFirst as a PendingSend with sendInfo
 * true, so ImMessageSender sends it through Mtc_ImSendInfo, once per subscription.
 */
package account;

import com.zenrimex.cyvabex.calllog.CallLog;

import org.json.JSONException;

import io.reactivex.rxjava3.core.ObservableEmitter;

public class SendInfoAckTask extends ContextArgTask {
    public SendInfoAckTask(CallLog log) {
        super(log);
    }

    @Override
    public void subscribe(ObservableEmitter em) throws JSONException {
        ImMessageSender.submitPending(new ImMessageSender.PendingSend(em, (CallLog) getFirst(), true));
    }
}
