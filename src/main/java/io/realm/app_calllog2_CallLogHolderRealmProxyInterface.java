package io.realm;

import com.zenrimex.cyvabex.calllog.CallLog;

/**
 * What Realm's annotation processor generates for app.calllog2.CallLogHolder (the processor does not run here): the
 * accessors of its stored fields, which the model implements.
 */
public interface app_calllog2_CallLogHolderRealmProxyInterface {
    CallLog realmGet$callLog();
    void realmSet$callLog(CallLog value);
    int realmGet$state();
    void realmSet$state(int value);
}
