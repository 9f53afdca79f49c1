package com.zenrimex.cyvabex.calllog;

/**
 * Logs that a chat does not show as their own message (CallLog.isHiddenType, row type 2): the second
 * number's text messages, stored as "JtSms" logs and shown in the second phone's own chat
 * (OutChatNavFragment), and a recalled message (states 110 to 112, on either side), which the notice
 * row (CallLogTextHolder) shows as recalled.
 */
public abstract class JTSMSUtils {

    public static boolean isHiddenMessage(CallLog log) {
        return "JtSms".equals(log.getType()) || CallLogKt.isReactionStatusLog(log);
    }
}
