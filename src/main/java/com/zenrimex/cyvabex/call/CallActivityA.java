/*
 * CallActivity subclass whose only change is reporting its name as "CallActivityA".
 */
package com.zenrimex.cyvabex.call;

public class CallActivityA extends CallActivity {
    @Override
    public String getActivityName() {
        return "CallActivityA";
    }
}
