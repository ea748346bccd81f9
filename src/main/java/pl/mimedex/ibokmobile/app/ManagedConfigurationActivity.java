/*
 * Decides at start-up where the user goes. onCreate first checks whether the app regulations were
 * approved; if not, it fetches them and shows AppRegulationsActivity, whose result marks them
 * approved. Next it either routes straight to the welcome or configuration screen when no server
 * address is stored, or asks that server for its status and version. Replies arrive as
 * DataProvider events, handled by the subscribed methods only while the activity is resumed: a
 * current version leads to init, which restores a remembered session or opens sign-in or the
 * welcome screen, and a successful authorization loads the server theme before ContentActivity
 * opens.
 */
package pl.mimedex.ibokmobile.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ActivityDto;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.ServerDto;
import pl.mimedex.ibokmobile.api.dto.session_status.SessionStatus;
import pl.mimedex.ibokmobile.api.dto.theme_dto.ThemeServerDto;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.app.welcomescreen.WelcomeScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.user_activity.AppRegulationsActivity;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class ManagedConfigurationActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {

    private ConstraintLayout constraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_managed);

        constraintLayout = findViewById(R.id.layoutConfigurationManaged);

        checkApprovedRegulations();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registrations made in onResume, so no event or network callback reaches this
        // activity while it is paused.
        DataProvider.getInstance().unregister(this);
        connector.unregisterNetworkBroadcastReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Event subscriptions and the network receiver start on resume, so responses arriving
        // while paused are not handled here.
        DataProvider.getInstance().register(this);
        registerNetworkState();
    }

    private void checkApprovedRegulations() {
        if (App.isApprovedRegulations()) {
            checkVersionAndApiAccess();
        } else {
            // Regulations are fetched from a fixed address (the setting ibok.regulations_url points runs and
            // tests elsewhere) before any user server is known; the reply arrives as an ActivityDto.
            connector.getMethod().getApplicationRegulations(System.getProperty("ibok.regulations_url", "https://services.example/actservices/"));
        }
    }

    private void checkVersionAndApiAccess() {
        // With no stored server address no status request can be made: a finished first
        // configuration reopens configuration with the entry step skipped, otherwise the welcome
        // screen starts. A stored address is queried instead, and onServerEvent is the subscriber
        // for ServerDto events.
        if (App.USER_SERVER_URL.isEmpty()) {
            if (App.isFirstConfigEnd()) {
                configurationScreenWithSkipEntryFragment();
            } else {
                welcomeScreen();
            }
        } else {
            connector.getMethod().isAvailableServerInstanceByGet(App.USER_SERVER_URL);
        }
    }

    private void registerNetworkState() {
        connector.registerNetworkBroadcastReceiver(this);
    }

    /**
     * Three outcomes: configuration finished without a saved URL goes back to configuration,
     * configuration finished with a saved URL goes to authentication, and an unfinished first
     * configuration goes to the welcome screen whatever the URL state.
     */
    private void init() {
        if (!App.isServerUrlSaved() && App.isFirstConfigEnd()) {
            configurationScreenWithSkipEntryFragment();
        } else if (App.isServerUrlSaved() && App.isFirstConfigEnd()) {
            authScreenService();
        } else {
            welcomeScreen();
        }
    }

    private void configurationScreenWithSkipEntryFragment() {
        startActivity(new Intent(this, WelcomeScreenActivity.class).putExtra("pl.mimedex.action.ON_SCREEN_CONFIGURATION", true));
    }

    private void authScreenService() {
        // Both values come from the same session preferences file; auto-login needs the flag plus
        // a non-blank remembered session, otherwise the user signs in manually.
        String rememberedSession = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString("remembered_session", null);
        boolean isAutoLogin = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getBoolean("auto_login", false);
        if (isAutoLogin && rememberedSession != null && !rememberedSession.trim().isEmpty()) {
            // The remembered session is stored as ServerDto JSON; its sid is saved before the
            // server check so the check reads it back, and checkSessionIsActive is the subscriber
            // for the SessionStatus answer.
            ServerDto serverDto = new Gson().fromJson(rememberedSession, ServerDto.class);
            App.saveSid("pl.mimedex.ebokmobile.app.SESSION", serverDto.getAuthorizationModel().getSid());
            connector.getMethod().checkSessionIsActive(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void checkSessionIsActive(SessionStatus sessionStatus) {
        if (sessionStatus.isActive()) {
            // The remembered session is read again because this runs as a separate event; an
            // inactive session falls back to the sign-in screen instead.
            String rememberedSession = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString("remembered_session", "");
            ServerDto serverDto = new Gson().fromJson(rememberedSession, ServerDto.class);
            // Re-posts the stored ServerDto; this activity subscribes to that type in
            // onServerEvent, so a delivered event continues down the same authorization path as a
            // fresh login.
            DataProvider.getInstance().post(serverDto);
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    private void welcomeScreen() {
        startActivity(new Intent(this, WelcomeScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private void signIn() {
        startActivity(new Intent(this, ContentActivity.class));
    }

    public void getThemeFromServer() {
        // An already set theme skips the request and signs in at once; otherwise onThemeEvent
        // subscribes to the ThemeServerDto reply and also ends in signIn.
        if (Theme.isServerThemeSet()) signIn();
        else connector.getMethod().themeAppByGet();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onManagedConfiguration(ActivityDto dto) {
        startAppRegulationsActivity(dto.getDataMap());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onServerEvent(ServerDto serverDto) {
        // A non-empty map marks a status and version reply; anything else is treated as an
        // authorization reply.
        if (serverDto.getHashMap() != null && !serverDto.getHashMap().isEmpty()) {
            // Both values must equal Boolean true, so a String "true" fails Objects.equals; if
            // either flag is not true, nothing happens at all.
            if (Objects.equals(serverDto.getHashMap().get("status"), true) && Objects.equals(serverDto.getHashMap().get("mobile"), true)) {
                // The version is turned into text with String.valueOf, so a missing entry reaches
                // checkLatestVersion as "null".
                boolean isNewestVersion = App.checkLatestVersion(String.valueOf(serverDto.getHashMap().get("version")));
                if (isNewestVersion) {
                    init();
                } else {
                    // A mandatory update shows a dialog whose only button exits the app; an
                    // optional one continues to init after OK.
                    if (Objects.equals(serverDto.getHashMap().get("mandatory"), true)) {
                        newVersionAvailableDialog("W celu kontynuowania, wymagana jest najnowsza wersja aplikacji", true);
                    } else {
                        newVersionAvailableDialog("Dostępna jest nowa wersja aplikacji", false);
                    }
                }
            }
        } else {
            // The status must be exactly "ok"; a null model or any other status shows a retry
            // snackbar anchored on the currently focused view.
            if (serverDto.getAuthorizationModel() != null && serverDto.getAuthorizationModel().getStatus().equals("ok")) {
                // The new sid is saved before the theme request so that later calls can use it.
                App.saveSid("pl.mimedex.ebokmobile.app.SESSION", serverDto.getAuthorizationModel().getSid());
                getThemeFromServer();
            } else {
                AppHelper.showMessageInSnackbar(getCurrentFocus(), getString(R.string.general_error_again), EnumSnackbarColour.Err);
            }
        }
    }

    private void startAppRegulationsActivity(HashMap dataMap) {
        Intent intent = new Intent(this, AppRegulationsActivity.class);
        intent.putExtra("DataMap", dataMap);
        // 997 is the request code matched in onActivityResult; the map travels as a serializable
        // extra.
        startActivityForResult(intent, 997);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request records the regulations as approved and moves on to the
        // version check.
        if (requestCode == 997) {
            App.saveToSharedPreferences("app_regulations", true, false, "pl.mimedex.ebokmobile.app.SETTINGS");
            checkVersionAndApiAccess();
        }
    }

    private void newVersionAvailableDialog(String message, boolean isMandatory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogShape);

        // Not cancelable, so the dialog can only be closed through its single button.
        builder.setMessage(message).setCancelable(false)
                .setTitle("Dostępna nowa wersja")
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isMandatory) {
                            // finish closes this screen and System.exit then ends the whole
                            // process.
                            finish();
                            System.exit(0);
                        } else {
                            init();
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onThemeEvent(ThemeServerDto dto) {
        // The theme is stored before signIn so that ContentActivity starts with it already set.
        Theme.setServerTheme(dto.getThemeModel());
        signIn();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {

        // Wrong credentials or a session limit offer the sign-in screen; every other error code
        // offers the configuration screen. In both dialogs the negative button closes every
        // activity in the task.
        if (errorsDto.getErrorCode() == ErrorsCode.ErrUsernameOrPassword.getCode()
                || errorsDto.getErrorCode() == ErrorsCode.ErrSessionLimit.getCode()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogShape);

            builder.setMessage(errorsDto.getErrorMsg() + ". Czy przejść do ekranu logowania?").setCancelable(false)
                    .setTitle("Komunikat")
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Removing the auto-login flag stops authScreenService from retrying
                            // the remembered session on the next start.
                            App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").edit().remove("auto_login").apply();
                            startActivity(new Intent(ManagedConfigurationActivity.this, SignInActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finishAffinity();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogShape);

            builder.setMessage(errorsDto.getErrorMsg() + ". Czy przejść do ekranu konfiguracji?").setCancelable(false)
                    .setTitle("Komunikat")
                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(ManagedConfigurationActivity.this, WelcomeScreenActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finishAffinity();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        }
    }

    @Override
    public void onConnectionStateInteraction(boolean connectionState) {
        // Only a lost connection acts; a restored connection does nothing here. The splash screen
        // gets the restart extra set to true.
        if (!connectionState)
            startActivity(new Intent(this, NetworkStateSplashScreenActivity.class).putExtra("pl.mimedex.action.RESTART", true));
    }
}
