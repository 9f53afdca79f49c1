/*
 * CallActivity subclass whose only change is reporting its name as "CallActivityB".
 */
package com.zenrimex.cyvabex.call;

public class CallActivityB extends CallActivity {
    @Override
    public String getActivityName() {
        return "CallActivityB";
    }
}
