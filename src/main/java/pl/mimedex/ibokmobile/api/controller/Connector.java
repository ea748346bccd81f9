/*
 * Bridges Android connectivity broadcasts to a screen. It registers a NetworkStateReceiver on the
 * given context, receives the receiver's available and unavailable callbacks, and forwards them as
 * a boolean to that context, which must implement OnConnectionStateInteractionListener. It also
 * makes sure App.USER_SERVER_URL is loaded from shared preferences and exposes a ConnectorMethods
 * instance through getMethod().
 */
package pl.mimedex.ibokmobile.api.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.splashscreen.SplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.network.NetworkStateReceiver;

public class Connector extends BaseActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

  private OnConnectionStateInteractionListener mListener;
  
  private NetworkStateReceiver networkStateReceiver;
  
  ConnectorMethods connectorMethods;

  private Context ctx;

  public interface OnConnectionStateInteractionListener {

    void onConnectionStateInteraction(boolean isConected);
  }

  public Connector() {

  }

  /**
   * Registration is skipped for SplashScreenActivity and App contexts, which leaves
   * networkStateReceiver and mListener null, so those contexts get no connectivity callbacks.
   */
  public Connector(Context ctx) {
    SharedPreferences sharedPref;
    // Reads the saved server URL only while the static value is still empty, so a URL that is
    // already set is never overwritten here; a missing key yields "".
    if (App.USER_SERVER_URL.isEmpty()) {
      sharedPref = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION");
      App.USER_SERVER_URL = sharedPref.getString("url_server", "");
    }
    connectorMethods = new ConnectorMethods();
    this.ctx = ctx;
    if (!(ctx instanceof SplashScreenActivity) && !(ctx instanceof App))
      startNetworkBroadcastReceiver(ctx);
  }

  public ConnectorMethods getMethod() {
    return connectorMethods;
  }

  public void startNetworkBroadcastReceiver(Context currentContext) {
    networkStateReceiver = new NetworkStateReceiver();
    networkStateReceiver.addListener(this);
    registerNetworkBroadcastReceiver(currentContext);
    // The context doubles as the callback target, so it must implement
    // OnConnectionStateInteractionListener or a RuntimeException is thrown.
    if (currentContext instanceof OnConnectionStateInteractionListener) {
      mListener = (OnConnectionStateInteractionListener) currentContext;
    } else {
      throw new RuntimeException(
              currentContext.toString() + " must implement OnConnectionStateInteractionListener");
    }
  }

  public void registerNetworkBroadcastReceiver(Context currentContext) {
    currentContext.registerReceiver(networkStateReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public void unregisterNetworkBroadcastReceiver(Context currentContext) {
    currentContext.unregisterReceiver(networkStateReceiver);
  }

  @Override
  protected void onPause() {
    unregisterNetworkBroadcastReceiver(ctx);
    super.onPause();
  }

  @Override
  protected void onResume() {
    registerNetworkBroadcastReceiver(ctx);
    super.onResume();
  }

  @Override
  public void networkAvailable() {
    // mListener stays null when the no-argument constructor was used or registration was skipped,
    // so the callback is dropped instead of failing.
    if (mListener != null) {
      mListener.onConnectionStateInteraction(true);
    }
  }

  @Override
  public void networkUnavailable() {
    if (mListener != null) {
      mListener.onConnectionStateInteraction(false);
    }
  }
}
