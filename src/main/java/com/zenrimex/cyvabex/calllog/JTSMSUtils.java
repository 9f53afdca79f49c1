package com.zenrimex.cyvabex.calllog;

/**
 * The second number's text messages among the call logs: they are stored as "JtSms" logs and
 * shown in the second phone's own chat (OutChatNavFragment), never among a chat's messages.
 */
public abstract class JTSMSUtils {

    public static boolean isHiddenMessage(CallLog log) {
        return "JtSms".equals(log.getType());
    }
}
