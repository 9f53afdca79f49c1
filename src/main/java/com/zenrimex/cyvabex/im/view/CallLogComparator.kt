/*
 * Sorts call logs by ascending timestamp, and throws if either argument is null.
 */
package com.zenrimex.cyvabex.im.view

import com.zenrimex.cyvabex.calllog.CallLog
import java.util.Comparator

class CallLogComparator : Comparator<CallLog> {
    override fun compare(o1: CallLog?, o2: CallLog?): Int {
        return compareValues(o1!!.timestamp, o2!!.timestamp)
    }
}
