/*
 * RxJava subscribe action that queues the CallLog from getFirst as a PendingSend with sendInfo
 * false, so ImMessageSender sends it with Mtc_ImSendText, once per subscription.
 */
package account;

import com.zenrimex.cyvabex.calllog.CallLog;

import org.json.JSONException;

import io.reactivex.rxjava3.core.ObservableEmitter;

public class SendTextTask extends ContextArgTask {
    public SendTextTask(CallLog log) {
        super(log);
    }

    @Override
    public void subscribe(ObservableEmitter em) throws JSONException {
        ImMessageSender.submitPending(new ImMessageSender.PendingSend(em, (CallLog) getFirst(), false));
    }
}
