/*
 * Selection host contract: enabled check, select and deselect events with message id, position
 * lookups by id, and clearing.
 */
package app.calllog.playback;

import com.zenrimex.cyvabex.calllog.CallLog;

public interface CallLogCallbacks {

    boolean isEnabled();

    void onItemSelected(CallLog log, Integer messageId);

    void onItemDeselected(CallLog log, Integer messageId);

    int getIndexOf(String id);

    int getLastIndexOf(String id);

    void clear();
}
