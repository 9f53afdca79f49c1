/*
 * RxJava subscribe action used by sendInfoWithAtObservable. It queues the CallLog from getFirst
 * with sendInfo true, as SendInfoAckTask does, once per subscription.
 */
package account;

import com.zenrimex.cyvabex.calllog.CallLog;

import org.json.JSONException;

import io.reactivex.rxjava3.core.ObservableEmitter;

public class SendInfoTask extends ContextArgTask {
    public SendInfoTask(CallLog log) {
        super(log);
    }

    @Override
    public void subscribe(ObservableEmitter em) throws JSONException {
        ImMessageSender.submitPending(new ImMessageSender.PendingSend(em, (CallLog) getFirst(), true));
    }
}
