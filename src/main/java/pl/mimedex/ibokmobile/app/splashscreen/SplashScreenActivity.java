package pl.mimedex.ibokmobile.app.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.ManagedConfigurationActivity;

/**
 * SplashScreenActivity is shown for a moment before
 * the managed configuration screen is opened.
 *
 */
public class SplashScreenActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void statusBar(int status) {
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ssBackground));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        timedSplashScreen();
    }

    private void timedSplashScreen() {

        // Runs on the main looper after 1000 ms unless the splash is destroyed first; finishing the
        // splash keeps it out of the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, ManagedConfigurationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                SplashScreenActivity.this.finish();
            }
        }, 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    //on lost connection start NetworkStateSplashScreenActivity
    @Override
    public void onConnectionStateInteraction(boolean online) {

        // Only the offline case reacts; the network screen gets the sign in flag, so it opens
        // SignInActivity when the connection comes back.
        if (!online)
            startActivity(new Intent(this, NetworkStateSplashScreenActivity.class).putExtra(NetworkStateSplashScreenActivity.SIGN_IN,true));
    }
}
