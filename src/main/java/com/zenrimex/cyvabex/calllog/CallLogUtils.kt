package com.zenrimex.cyvabex.calllog

/**
 * The call log helpers that the chat's managers call by the class name.
 */
object CallLogUtils {

    @JvmStatic
    fun clearLogContent(log: CallLog) {
        log.clearLogContent()
    }
}
