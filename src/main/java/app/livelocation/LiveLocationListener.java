/*
 * Callback contract for live location sharing shown to the user. Implementers receive list loads
 * and updates, header and item clicks, layout size changes, refresh and stop events.
 */
package app.livelocation;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing;

import java.util.List;

import callback.Action;

public interface LiveLocationListener {

    void updateSharingList(List<JTLiveLocationSharing> sharedToMeList);
    void onSharingHeaderClick(View view);
    void onSharingLayoutChanged(int width, int height, int topMargin, int bottomMargin);
    void onSharingRefresh();
    /**
     * Delivers the loaded list together with an enabled flag in one call.
     */
    void onSharingsLoaded(List<JTLiveLocationSharing> sharedToMeList, boolean enabled);
    void onSharingStopped();
    void onSharingUpdated(JTLiveLocationSharing sharedToMe);
    /**
     * Passes the hosting fragment, the row position, its more button and the action to run for it.
     */
    void onSharingItemClick(Fragment fragment, int position, View moreButton, Action moreAction);
}
