/*
 * Reports the type of the active network as a ConnectivityManager TYPE_* value, or -1 when
 * getActiveNetworkInfo returns null because no network is active.
 */
package pl.welrilin.p24lib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Typ aktywnej sieci (ConnectivityManager.TYPE_*), -1 bez połączenia.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
