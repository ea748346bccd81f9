/*
 * Binds drawer menu ids to module fragments and drives the session through bus events. onCreate
 * asks for the online configuration and the user info. The configuration reply supplies the
 * timeout that starts the session timer. When the timer asks for a refresh, the server session is
 * signed out and the resulting logout event signs in again with the stored credentials. The server
 * reply then stores the new sid, restarts the timer and tells HomeViewModel to reload. Bus
 * subscriptions and the network receiver are active only between onResume and onPause.
 */
package pl.mimedex.ibokmobile.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;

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
import pl.mimedex.ibokmobile.api.dto.content_dto.ContentServerDto;
import pl.mimedex.ibokmobile.api.dto.logout_dto.LogoutDataDto;
import pl.mimedex.ibokmobile.api.dto.online_configuration_dto.OnlineConfigurationDto;
import pl.mimedex.ibokmobile.api.dto.user_info_dto.UserInfoDto;
import pl.mimedex.ibokmobile.app.analysis.AnalysisFragment;
import pl.mimedex.ibokmobile.app.home.EnumHomeViewModel;
import pl.mimedex.ibokmobile.app.home.HomeFragment;
import pl.mimedex.ibokmobile.app.home.HomeViewModel;
import pl.mimedex.ibokmobile.app.invoice.InvoiceFragment;
import pl.mimedex.ibokmobile.app.message.MessageFragment;
import pl.mimedex.ibokmobile.app.readout.ReadoutFragment;
import pl.mimedex.ibokmobile.app.readout.ReadoutListFragment;
import pl.mimedex.ibokmobile.app.report.ReportFragment;
import pl.mimedex.ibokmobile.app.settings.SettingsFragment;
import pl.mimedex.ibokmobile.app.smart_gis.MapFragment;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.UserInfoModel;
import pl.mimedex.ibokmobile.notification.NotificationUtil;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.DataSessionInterface;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;
import pl.mimedex.ibokmobile.util.UtilListener;

/**
 * Main screen: a drawer of the server's modules over a fragment container, the session timer in
 * the bar, and the session's end (log out, silent sign-in again, lost session).
 */
public class ContentActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener,
        DataSessionInterface, DataSessionInterface.initSessionAction {

    /**
     * Title bar text, set to the chosen drawer item's title on each module change.
     */
    public TextView barSectionName;
    private TextView sessionTimer;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private View fragmentContainer;
    private HomeViewModel homeViewModel;
    /**
     * Told "true" every time the drawer opens; while null, nobody is told.
     */
    private UtilListener.ContentActivityAction callNavigatorDrawer;
    /**
     * Menu id of the module on screen. Only a fragment switch sets it, so logout and unknown ids
     * leave it unchanged; onBackPressed reads it.
     */
    private int currentModule;
    /**
     * Session length from the online configuration, passed to startTimer. It stays 0 until the
     * first configuration reply arrives.
     */
    private long timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // onResume registers the receiver again, so connection callbacks only start once the
        // screen is resumed.
        connector.unregisterNetworkBroadcastReceiver(this);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        barSectionName = findViewById(R.id.bar_section_name);
        sessionTimer = findViewById(R.id.session_timer);
        fragmentContainer = findViewById(R.id.fragment_container);
        // Scoped to this activity, so it survives configuration changes. onServerEvent and
        // onConnectionStateInteraction write to this instance.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        findViewById(R.id.menu_button).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        // Returning true lets NavigationView show the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(item -> {
            onChangeViewModule(item.getItemId());
            return true;
        });
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Lets the current module react each time the drawer opens.
                if (callNavigatorDrawer != null) callNavigatorDrawer.callNavigationDrawer(true);
            }
        });
        // Notification channels exist only from API 26; the download notification posts to this
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(NotificationUtil.CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Lets the session handler end this screen through onLogoutAction.
        dataHandlerSession.setLogoutAction(this);
        // Both replies arrive later as OnlineConfigurationDto and UserInfoDto bus events. They are
        // handled once onResume has registered this activity.
        connector.getMethod().configurationByGet(App.getSid(App.SESSION));
        connector.getMethod().userInfoByGet(App.getSid(App.SESSION));
        // Home is shown first; it also sets currentModule, which back navigation relies on.
        onChangeViewModule(R.id.nav_home);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped only if running, so a screen closed before any configuration
        // arrived skips the stop.
        if (dataHandlerSession.isSessionTimerActive()) dataHandlerSession.stopHandlerSession();
    }

    /**
     * Closes the drawer and maps a menu id to a new fragment. The logout id signs out without
     * changing the screen, and an unknown id returns after the drawer is closed and the touch
     * listener is cleared.
     */
    public void onChangeViewModule(int navigatorId) {
        drawer.closeDrawer(GravityCompat.START);
        refreshSessionTimerIfRunning();
        // AnalysisFragment swipes on the shared container; no other module may keep that listener.
        fragmentContainer.setOnTouchListener(null);
        Fragment fragment;
        switch (navigatorId) {
            case R.id.nav_home:
                fragment = new HomeFragment();
                break;
            case R.id.nav_provide_reading:
                fragment = new ReadoutFragment();
                break;
            case R.id.nav_pay_invoice:
                fragment = new InvoiceFragment();
                break;
            case R.id.nav_analysis:
                fragment = new AnalysisFragment();
                break;
            case R.id.nav_application:
                fragment = new ReportFragment();
                break;
            case R.id.nav_gis:
                fragment = new MapFragment();
                break;
            case R.id.nav_readout_list:
                fragment = new ReadoutListFragment();
                break;
            case R.id.nav_message:
                fragment = new MessageFragment();
                break;
            case R.id.nav_settings:
                fragment = new SettingsFragment();
                break;
            case R.id.nav_logout:
                signOut();
                return;
            default:
                return;
        }
        // Set only after a fragment was chosen, so back navigation always refers to a module that
        // is really shown.
        currentModule = navigatorId;
        barSectionName.setText(navigationView.getMenu().findItem(navigatorId).getTitle());
        // The fragment is replaced without a back stack entry; onBackPressed provides the return
        // to home instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * A missing file leaves the icon unchanged. Drawable.createFromPath gives null for a file it
     * cannot decode, which clears the icon.
     */
    public void setIconMenuModuleItem(int navigatorId, File icon) {
        if (icon.exists()) navigationView.getMenu().findItem(navigatorId).setIcon(Drawable.createFromPath(icon.getPath()));
    }

    public void addMenuModuleItem(int navigatorId, String name) {
        // Only renames an item that already exists; the id must be in the drawer menu.
        navigationView.getMenu().findItem(navigatorId).setTitle(name);
    }

    public void setMenuModuleItemVisible(int navigatorId) {
        navigationView.getMenu().findItem(navigatorId).setVisible(true);
    }

    public void removeMenuModuleItem(int navigatorId) {
        navigationView.getMenu().findItem(navigatorId).setVisible(false);
    }

    public void setCallNavigatorDrawer(UtilListener.ContentActivityAction callNavigatorDrawer) {
        this.callNavigatorDrawer = callNavigatorDrawer;
    }

    /**
     * The url is the server's index.php invoice download; the file goes to Downloads and a
     * notification tells when it is saved.
     */
    public void downloadFile(String url, String name) {
        Uri uri = Uri.parse(url);
        connector.getMethod().downloadInvoiceAsync(url.substring(0, url.indexOf("index.php")), uri.getQueryParameter("module"), uri.getQueryParameter("action"),
                uri.getQueryParameter("invoiceId"), name.replace("/", "_") + ".pdf", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "application/pdf", this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(ContentServerDto dto) {
        // The notification text is the saved_file value from the reply, turned into text.
        notificationUtil.showNotification("Pobrano fakturę", String.valueOf(dto.getDataServer().get("saved_file")), false, null);
    }

    private void signOut() {
        // The server session is ended first, then the local sign-out runs with false.
        connector.getMethod().signOutByGet(App.getSid(App.SESSION), true);
        dataHandlerSession.initSignOut(false);
    }

    private void startSessionTimer() {
        // Clears the display until the first tick, then restarts the timer from the latest
        // timeout.
        sessionTimer.setText("");
        dataHandlerSession.setListener(this);
        dataHandlerSession.startTimer(timeout);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConfigurationEvent(OnlineConfigurationDto dto) {
        // Every configuration reply restarts the timer with the new value.
        timeout = dto.getOnlineConfigurationModel().getTimeout();
        startSessionTimer();
    }

    /**
     * The user's e-mail and phone, which the map passes on, are kept in the session.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserInfoEvent(UserInfoDto dto) {
        UserInfoModel userInfoModel = dto.getUserInfoModel();
        // A reply without a model is ignored and the stored contact data stays as it was.
        if (userInfoModel == null) return;
        App.saveToSharedPreferences(getString(R.string.email_user), userInfoModel.getEmail(), false, App.SESSION);
        App.saveToSharedPreferences(getString(R.string.telephone_user), userInfoModel.getPhone(), false, App.SESSION);
    }

    /**
     * The server session is ended before a remembered session signs in again (onRefreshSession).
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLogoutEvent(LogoutDataDto dto) {
        // Once the activity is closing, no new sign-in is started.
        if (isFinishing()) return;
        SharedPreferences session = App.getDataFromSharedPreferences(App.SESSION);
        // If nothing is stored, both fields are sent as "".
        connector.getMethod().signInByPost(session.getString(App.USERNAME, ""), session.getString(App.PASSWORD, ""));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onServerEvent(ServerDto serverDto) {
        // The new sid is saved before the timer restarts, so later requests use it.
        App.saveSid(App.SESSION, serverDto.getAuthorizationModel().getSid());
        startSessionTimer();
        // The ReInitDataFromServer key set to true tells the home view to reload its data with the
        // new session.
        HashMap<String, Object> action = new HashMap<>();
        action.put(EnumHomeViewModel.ReInitDataFromServer.getId(), true);
        homeViewModel.setReturnAction(action);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        int code = errorsDto.getErrorCode();
        // Only an invalid session, a wrong username or password, or the session limit end the
        // session here. Other errors are left to the screens that show them.
        if (!isFinishing() && (code == ErrorsCode.ErrInvalidSession.getCode() || code == ErrorsCode.ErrUsernameOrPassword.getCode()
                || code == ErrorsCode.ErrSessionLimit.getCode())) {
            dataHandlerSession.initSignOut(false);
        }
    }

    @Override
    public void onSessionTimeChange(String time) {
        sessionTimer.setText(time);
    }

    @Override
    public void onAlertSession(boolean state) {
        // The warning text is fixed; the state flag is not read.
        AppHelper.showMessageInSnackbar(fragmentContainer, "Sesja wygaśnie za 30 sekund", EnumSnackbarColour.Warn);
    }

    @Override
    public void onRefreshSession(boolean onlyGetToken) {
        // With onlyGetToken, only the server session ends, and onLogoutEvent then signs in again.
        // Otherwise signOut also runs the local sign-out.
        if (onlyGetToken) connector.getMethod().signOutByGet(App.getSid(App.SESSION), true);
        else signOut();
    }

    @Override
    public void onLogoutAction(boolean fullLogout) {
        // Any logout, full or not, returns to the sign-in screen and closes this one.
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    @Override
    public void onSignInLocker(String message) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then returns to home, and only on home asks to close the
        // app.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else if (currentModule != R.id.nav_home) onChangeViewModule(R.id.nav_home);
        else onClosePressed(this);
    }

    @Override
    public void onConnectionStateInteraction(boolean isConected) {
        // The view model is always told the state. Going offline also opens the network splash
        // screen with the RESUME flag.
        homeViewModel.setConnectionState(isConected);
        if (!isConected)
            startActivity(new Intent(this, NetworkStateSplashScreenActivity.class).putExtra(NetworkStateSplashScreenActivity.RESUME, true));
    }
}
