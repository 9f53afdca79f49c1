/*
 * Filters incoming call events down to those of type 1 whose server call id equals the held call's
 * id; test lets it act as an untyped predicate.
 */
package app.group;

import android.text.TextUtils;

import com.zenrimex.cyvabex.call.bean.JTCall;

import account.ValueHolder;

import app.event.CallIncomingEvent;

/**
 * Matches incoming call events against the held call.
 */
public class CallMatchPredicate extends ValueHolder<JTCall> {
    private final CallController controller;

    public CallMatchPredicate(CallController controller, JTCall state) {
        super(state);
        this.controller = controller;
    }

    public boolean matches(CallIncomingEvent event) {
        return event.getType() == 1 &&
                TextUtils.equals(event.getServerCallId(), getValue().getServerCallId());
    }

    @Override
    public boolean test(Object event) {
        // An argument that is not a CallIncomingEvent throws ClassCastException here instead of
        // returning false.
        return matches((CallIncomingEvent) event);
    }

}
