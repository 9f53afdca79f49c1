package app.calllog2;

import com.zenrimex.cyvabex.calllog.CallLog;

import io.realm.RealmObject;
import io.realm.app_calllog2_CallLogHolderRealmProxyInterface;

public class CallLogHolder extends RealmObject implements app_calllog2_CallLogHolderRealmProxyInterface {
    public CallLog callLog;
    public int state;

    public CallLogHolder() {
    }

    @Override
    public CallLog realmGet$callLog() {
        return callLog;
    }

    @Override
    public int realmGet$state() {
        return state;
    }

    @Override
    public void realmSet$callLog(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return realmGet$callLog();
    }

    public void setCallLog(CallLog callLog) {
        realmSet$callLog(callLog);
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    public void setState(int state) {
        realmSet$state(state);
    }
}
