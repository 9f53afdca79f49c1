package app.calllog2;

import com.zenrimex.cyvabex.calllog.CallLog;

import io.realm.RealmObject;
import io.realm.s1_2;

public class CallLogHolder extends RealmObject implements s1_2 {
    public CallLog callLog;
    public int state;

    public CallLogHolder() {
    }

    @Override
    public CallLog r0() {
        return callLog;
    }

    @Override
    public int K0() {
        return state;
    }

    @Override
    public void Y(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return r0();
    }

    public void setCallLog(CallLog callLog) {
        Y(callLog);
    }

    @Override
    public void f0(int state) {
        this.state = state;
    }

    public void setState(int state) {
        f0(state);
    }
}
