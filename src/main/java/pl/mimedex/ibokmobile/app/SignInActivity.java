/*
 * Validates the form, posts the credentials and arms a timer for the wait. A ServerDto reply
 * stores the sid and the credentials and asks for the online configuration. That reply is copied
 * into SESSION preferences and decides between the regulations screen and ContentActivity. Errors
 * re-enable the button and either offer to log out the other sessions or show a snackbar. Bus
 * subscriptions and the network receiver are active only while the screen is resumed.
 */
package pl.mimedex.ibokmobile.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.ServerDto;
import pl.mimedex.ibokmobile.api.dto.online_configuration_dto.OnlineConfigurationDto;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.OnlineConfigurationModel;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.user_activity.AppRegulationsActivity;
import pl.mimedex.ibokmobile.util.ActivityHelper;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

/**
 * Sign-in: stores the session and the online configuration, asks for the client regulations when
 * the configuration wants them, then opens the content screen.
 */
public class SignInActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    private EditText etLogin, etPassword;
    private SwitchCompat swRemember;
    private Button btnSignIn;
    /**
     * Main-looper handler that runs the no-answer timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sends a made-up ErrServerResponse through onErrorEvent, so a timeout gets the same handling
     * as a real error: the button is re-enabled and the message is shown.
     */
    private final Runnable noAnswer = () -> onErrorEvent(new ErrorsDto(ErrorsCode.ErrServerResponse.getCode(), ErrorsCode.ErrServerResponse.getName()));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // onResume registers the receiver again, so connection callbacks start only when the
        // screen is resumed.
        connector.unregisterNetworkBroadcastReceiver(this);

        etLogin = findViewById(R.id.etLogin);
        etPassword = findViewById(R.id.etPassword);
        swRemember = findViewById(R.id.swRemember);
        btnSignIn = findViewById(R.id.btnSignIn);
        // The switch starts from the stored remember choice.
        swRemember.setChecked(App.isSessionRemember());

        ImageView ivLogo = findViewById(R.id.ivLogo);
        // The logo and background are loaded from local files; the background file name comes from
        // the THEME preferences.
        Picasso.with(this).load(new File(FilePath.LogoType.getPath(), App.LOGO_IBOK_FILENAME)).into(ivLogo);
        String background = App.getDataFromSharedPreferences(App.THEME).getString(getString(R.string.backgroundimage), "");
        Picasso.with(this).load(new File(FilePath.Image.getPath(), background)).into((ImageView) findViewById(R.id.ivBackground));
        // Only a server theme recolours the sign-in button, and it may turn the logo white.
        if (Theme.isServerThemeSet()) {
            Theme.setSignInButtonColor(EnumThemeSet.Server.getKey(), btnSignIn);
            if (Theme.getThemeColorTypeLogoSignIn(EnumThemeSet.Server.getKey())) ivLogo.setColorFilter(Color.WHITE);
        }

        btnSignIn.setOnClickListener(v -> signIn());
        findViewById(R.id.tvPasswordRecovery).setOnClickListener(v -> passwordRecovery());
    }

    @Override
    public void onPause() {
        super.onPause();
        DataProvider.getInstance().unregister(this);
        connector.unregisterNetworkBroadcastReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataProvider.getInstance().register(this);
        connector.registerNetworkBroadcastReceiver(this);
    }

    private void signIn() {
        String login = etLogin.getText().toString(), password = etPassword.getText().toString();
        // Both fields are checked before returning, so both errors can show at once.
        if (login.isEmpty()) etLogin.setError("Proszę uzupełnić pole login");
        if (password.isEmpty()) etPassword.setError("Proszę uzupełnić pole hasło");
        if (login.isEmpty() || password.isEmpty()) return;
        hideKeyboard();
        // Disabled to block a second request until a reply or the timeout comes.
        btnSignIn.setEnabled(false);
        // A server that never answers ends the wait here.
        handler.postDelayed(noAnswer, 2 * App.MAX_TIME_OUT);
        // The reply arrives as a ServerDto or an ErrorsDto bus event.
        connector.getMethod().signInByPost(login, password);
    }

    private void passwordRecovery() {
        String login = etLogin.getText().toString();
        // Recovery needs only the login.
        if (login.isEmpty()) {
            etLogin.setError("Proszę uzupełnić pole login");
            return;
        }
        connector.getMethod().passwordRecoveryByPost(login);
        // The snackbar appears as soon as the request is sent, without waiting for the server.
        AppHelper.showMessageInSnackbar(btnSignIn, "Wysłano prośbę o odzyskanie hasła dla " + login, EnumSnackbarColour.Info);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onServerEvent(ServerDto serverDto) {
        // A reply came, so the no-answer fallback is cancelled.
        handler.removeCallbacks(noAnswer);
        App.saveSid(App.SESSION, serverDto.getAuthorizationModel().getSid());
        // Credentials are stored as typed; ContentActivity reads USERNAME and PASSWORD to sign in
        // again during a session refresh.
        App.saveToSharedPreferences(App.USERNAME, etLogin.getText().toString(), false, App.SESSION);
        App.saveToSharedPreferences(App.PASSWORD, etPassword.getText().toString(), false, App.SESSION);
        App.saveToSharedPreferences(App.AUTO_LOGIN_MODE, swRemember.isChecked(), false, App.SESSION);
        // Without "remember", any stored REMEMBERED_SESSION entry is removed.
        if (!swRemember.isChecked()) App.getDataFromSharedPreferences(App.SESSION).edit().remove(App.REMEMBERED_SESSION).apply();
        // Uses the sid stored just above.
        connector.getMethod().configurationByGet(App.getSid(App.SESSION));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConfigurationEvent(OnlineConfigurationDto dto) {
        OnlineConfigurationModel model = dto.getOnlineConfigurationModel();
        // Stored as a boolean, true only for "1"; any other value, including null, gives false.
        save(R.string.payment_key, "1".equals(model.getPayment()));
        save(R.string.paymenttype_key, model.getPaymenttype());
        save(R.string.backpage_key, model.getPbnBackPage());
        save(R.string.backpagereject_key, model.getPbnBackPageReject());
        save(R.string.is_downloadinvoices_key, model.getDownloadInvoices());
        save(R.string.is_attach_readout_photo, model.getIsAttachReadoutPhoto());
        save(R.string.company_client_key, model.getCompanyName());
        save(R.string.regulation_mobile, model.getRegulationMobile());
        save(R.string.regulation_rodo, model.getRegulationRodo());
        // The map URL goes under an App key, unlike the resource-string keys above.
        App.saveToSharedPreferences(App.MAP_URL, model.getSmartgisUrl(), false, App.SESSION);

        // Regulations are asked for only when the server requires them and the client has not yet
        // approved them. A non-empty RODO URL also adds CLIENT_REGULATIONS=true to the data passed
        // on.
        if ("1".equals(model.getRegulations()) && !App.isApprovedClientRegulations()) {
            HashMap<String, Object> dataMap = new HashMap<>();
            if (!App.getRegulationRodoUrl().isEmpty()) dataMap.put(App.CLIENT_REGULATIONS, true);
            // Request code 998 is matched in onActivityResult.
            startActivityForResult(new Intent(this, AppRegulationsActivity.class).putExtra("DataMap", ActivityHelper.prepareClientRegulationsDataMap(dataMap)), 998);
        } else {
            openContent();
        }
    }

    private void save(int key, Object value) {
        // Uses the resource string as the key in the SESSION preferences, with the same false flag
        // as the other session writes.
        App.saveToSharedPreferences(getString(key), value, false, App.SESSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the regulations screen continues; any other result leaves the
        // user on this screen.
        if (requestCode == 998 && resultCode == RESULT_OK) {
            // The approval goes into SETTINGS rather than SESSION.
            App.saveToSharedPreferences(App.CLIENT_REGULATIONS, true, false, App.SETTINGS);
            openContent();
        }
    }

    private void openContent() {
        startActivity(new Intent(this, ContentActivity.class));
        // Finishing here means back from the content screen does not return to sign-in.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        // Any error ends the wait and lets the user try again.
        handler.removeCallbacks(noAnswer);
        btnSignIn.setEnabled(true);
        // On the session limit, a dialog offers logoutAll with the typed credentials; "No" just
        // closes it.
        if (errorsDto.getErrorCode() == ErrorsCode.ErrSessionLimit.getCode()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogShape);
            builder.setMessage(errorsDto.getErrorMsg() + ". Czy wylogować pozostałe sesje?").setTitle("Komunikat")
                    .setPositiveButton(R.string.dialog_yes, (dialog, id) -> connector.getMethod().logoutAll(etLogin.getText().toString(), etPassword.getText().toString()))
                    .setNegativeButton(R.string.dialog_no, null);
            AlertDialog alert = builder.create();
            // A transparent window lets the AlertDialogShape style give the dialog its outline.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } else {
            // ErrSessionsCleared is shown as information; every other error is shown as an error.
            AppHelper.showMessageInSnackbar(btnSignIn, errorsDto.getErrorMsg(),
                    errorsDto.getErrorCode() == ErrorsCode.ErrSessionsCleared.getCode() ? EnumSnackbarColour.Info : EnumSnackbarColour.Err);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on this screen always asks to close the app.
        onClosePressed(this);
    }

    @Override
    public void onConnectionStateInteraction(boolean isConected) {
        // Going offline opens the network splash screen with the SIGN_IN flag.
        if (!isConected)
            startActivity(new Intent(this, NetworkStateSplashScreenActivity.class).putExtra(NetworkStateSplashScreenActivity.SIGN_IN, true));
    }
}
