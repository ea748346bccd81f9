/*
 * Receives broadcasts and, for each one, asks ConnectivityManager for the active network, then
 * calls one method on every listener in the order they were added. The state is recomputed on
 * every broadcast and nothing is remembered, so a listener may hear the same state several times
 * in a row.
 */
package pl.mimedex.ibokmobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every listener on each connectivity broadcast whether an active network is connected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; a network that is still connecting isn't counted as
        // connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        for (NetworkStateReceiverListener listener : listeners) {
            if (connected)
                listener.networkAvailable();
            else
                listener.networkUnavailable();
        }
    }
}
