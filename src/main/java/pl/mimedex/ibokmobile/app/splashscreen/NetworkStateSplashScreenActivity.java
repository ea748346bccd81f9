package pl.mimedex.ibokmobile.app.splashscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;

/**
 * NetworkStateSplashScreenActivity Activity is shown when there
 * is no connection with the server and an attempt is made to resume the application by the user.
 *
 */
public class NetworkStateSplashScreenActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    /**
     * Intent extra keys; each is read as a boolean flag in onCreate and picks where to go once the
     * connection returns.
     */
    public static final String RESUME = "pl.mimedex.action.RESUME";
    public static final String SIGN_IN = "pl.mimedex.action.SIGNIN";
    public static final String RESTART = "pl.mimedex.action.RESTART";


    private boolean restart, signIn, resume;
    private boolean connectionState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_state_splash_screen);

        resume = getIntent().getBooleanExtra(RESUME, false);
        signIn = getIntent().getBooleanExtra(SIGN_IN, false);
        restart = getIntent().getBooleanExtra(RESTART, false);
    }

    /**
     * The receiver is registered in onResume and released in onPause, so it is on whenever the
     * activity is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        connector.unregisterNetworkBroadcastReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connector.registerNetworkBroadcastReceiver(this);
    }

    @Override
    public void onConnectionStateInteraction(boolean online) {

        connectionState = online;

        // Resume is checked first, so when several flags are set it wins over sign in, and sign in
        // wins over restart.
        if (online && resume) //with resume flag
            onBackPressed();

        else if (connectionState && signIn) { //with signIn flag
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }

        else if (connectionState && restart) { //with restart flag
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }

    }

    /**
     * Back only works once online with the resume flag; in every other case it asks for
     * confirmation, and "Tak" closes the whole task through finishAffinity.
     */
    @Override
    public void onBackPressed() {

        //when online is true and the resume flag(with use default back button on the device)
        if (connectionState && resume)
            super.onBackPressed();
        else
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.out_text))
                    .setPositiveButton("Tak", dialogClickListener)
                    .setNegativeButton("Nie", dialogClickListener).show();
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finishAffinity();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };
}
