package com.zenrimex.cyvabex.conf;

public class ConfActivityB extends ConfActivity {
    /** Fixed name that tells this screen apart from ConfActivityA, as CallActivityB does. */
    @Override
    public String getActivityName() {
        return "ConfActivityB";
    }
}
