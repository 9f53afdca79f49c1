/*
 * Reports the active network's state from ConnectivityManager, or null when there is no active
 * network. isNetworkConnected is true only for CONNECTED, so CONNECTING, any other state or null
 * all count as not connected.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {
    public static NetworkInfo.State getNetworkState(Context context) {
        ConnectivityManager cm = SystemServices.getConnectivityManager(context);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.getState();
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetworkState(context) == NetworkInfo.State.CONNECTED;
    }
}
