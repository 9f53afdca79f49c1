package com.zenrimex.cyvabex.conf;

public class ConfActivityA extends ConfActivity {
    /** Fixed name that tells this screen apart from ConfActivityB, as CallActivityA does. */
    @Override
    public String getActivityName() {
        return "ConfActivityA";
    }
}
