/*
 * Runs sign-in and the signed-in home screen end to end from the launcher against a local
 * PortalServer, on an install already configured in configuredInstall. Tests change the server's
 * JSON data before or during a flow to steer it, then check the screen, the stored session and the
 * server's answers through answer. restart and forgetProcess imitate a new process by clearing
 * static state and launching again with a new Host, and content and signIn chain these steps into
 * a signed-in ContentActivity. host.step advances time for the session timer tests.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.app.home.HomeFragment;
import pl.mimedex.ibokmobile.app.report.ReportFragment;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.user_activity.AppRegulationsActivity;
import stubs.portal.PortalServer;

/** J1, J6-J11, J23, J25, J26 and the client regulations on a configured install, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInContentTest {

    /**
     * Not final, because restart replaces it.
     */
    @Rule
    public Host host = new Host();
    PortalServer portal;

    @Before
    public void configuredInstall() throws Exception {
        portal = PortalServer.start(0);
        // Clears static state that an earlier test left in this JVM before the server address is
        // saved again.
        forgetProcess();
        App.saveUrlServer(portal.url());
        // With first configuration and regulations marked done, start() waits for the sign-in
        // screen right after launch.
        App.saveToSharedPreferences(App.FIRST_CONFIG_END, true, false, App.SETTINGS);
        App.saveToSharedPreferences(App.APP_REGULATIONS, true, false, App.SETTINGS);
        // Loads the portal's theme JSON into Theme as a ThemeModel.
        Theme.setServerTheme(new Gson().fromJson(portal.data().get("theme"), ThemeModel.class));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    private SignInActivity start() throws Exception {
        host.launch();
        return host.untilTop(SignInActivity.class, 10000);
    }

    /** What a new process starts without: the app's static server address and the bus's subscribers. */
    static void forgetProcess() throws Exception {
        // Empties the static server address.
        App.USER_SERVER_URL = "";
        // Reads EventBus's private subscriber map by reflection, on the instance that
        // DataProvider.getInstance() returns.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied into a new list first because unregister removes entries from the
        // same map; iterating the live key set would throw ConcurrentModificationException.
        for (Object old : new ArrayList<>(((Map<?, ?>) subscribers.get(DataProvider.getInstance())).keySet())) DataProvider.getInstance().unregister(old);
    }

    /**
     * Imitates a cold start: static state is cleared and a new Host launches the app again, while
     * saved preferences are left as they are, so a remembered session can carry over.
     */
    private void restart() throws Exception {
        forgetProcess();
        host = new Host();
        host.launch();
    }

    /**
     * Fills the fields, sets the remember switch and waits for an activity of class next; passing
     * SignInActivity waits while the screen stays put, as it does for a refused password.
     */
    private <T extends Activity> T signIn(SignInActivity screen, String password, boolean remember, Class<T> next) throws Exception {
        ((EditText) screen.findViewById(R.id.etLogin)).setText("jan.kowalski");
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        ((CompoundButton) screen.findViewById(R.id.swRemember)).setChecked(remember);
        screen.findViewById(R.id.btnSignIn).performClick();
        return host.untilTop(next, 10000);
    }

    /**
     * Waits for the home tiles' adapter, then settles pending work so that tests start from a
     * loaded home screen.
     */
    ContentActivity content(boolean remember) throws Exception {
        ContentActivity content = signIn(start(), "Haslo123!", remember, ContentActivity.class);
        host.until(() -> tiles(content).getAdapter() != null, 10000);
        host.settle();
        return content;
    }

    /**
     * Waits for the text anywhere in the activity's window; unlike shows in ReadoutReportTest, it
     * does not wait for the text to go away.
     */
    void shows(Activity activity, String text) throws Exception {
        host.until(() -> Host.texts(activity.getWindow().getDecorView()).contains(text), 10000);
    }

    private RecyclerView tiles(ContentActivity content) {
        return content.findViewById(R.id.recycler_view);
    }

    /**
     * Scrolls first so that the view holder at the position exists before it is clicked.
     */
    private void tile(ContentActivity content, int position) throws Exception {
        tiles(content).scrollToPosition(position);
        host.step(100);
        tiles(content).findViewHolderForAdapterPosition(position).itemView.performClick();
        host.step(100);
    }

    void drawer(ContentActivity content, int item) throws Exception {
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        host.step(100);
    }

    /**
     * Returns null when the key is absent from the SESSION preferences.
     */
    private static String session(String key) {
        return App.getDataFromSharedPreferences(App.SESSION).getString(key, null);
    }

    /**
     * Calls the portal's userinfo method with the sid as session cookie and returns the status:
     * 200 for a live session, 401 after logout. The IOException is rethrown unchecked so that
     * callers, the condition lambdas included, need no throws clause.
     */
    private int answer(String sid) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(portal.url() + "api/?method=userinfo").openConnection();
            connection.setRequestProperty("Cookie", App.PHPSESSID + sid);
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Sets a timeout of 0 in the portal configuration, which the tests then see ending both a
     * remembered session and the live one.
     */
    private void endSessionsOnPortal() {
        portal.data().getAsJsonObject("configuration").addProperty("timeout", 0);
    }

    @Test
    public void signInStoresSessionAndConfigurationThenShowsModules() throws Exception {
        ContentActivity content = content(false);
        // The stored sid is live on the portal.
        assertEquals(200, answer(session("sid")));
        assertEquals("pbn", session(content.getString(R.string.paymenttype_key)));
        assertTrue(App.isPaymentActive());
        assertEquals(portal.url() + "docs/mapa.html", App.getMapServerUrl());
        assertEquals(portal.url() + "docs/rodo.html", App.getRegulationRodoUrl());
        assertFalse(App.isSessionRemember());
        // Ten module tiles with all modules active; homeShowsActiveModulesAndOpensThem shows nine
        // when one module is inactive.
        assertEquals(10, tiles(content).getAdapter().getItemCount());
        Menu menu = ((NavigationView) content.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_message).isVisible());
    }

    @Test
    public void signInErrorsShowAndEndTheWait() throws Exception {
        SignInActivity screen = start();
        // With empty fields, both fields get an error and nothing is sent.
        screen.findViewById(R.id.btnSignIn).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.etLogin)).getError());
        assertNotNull(((EditText) screen.findViewById(R.id.etPassword)).getError());
        // A wrong password keeps the sign-in screen and shows the credentials error.
        signIn(screen, "zle", false, SignInActivity.class);
        shows(screen, ErrorsCode.ErrUsernameOrPassword.getName());
        // Without sessionlimit in the portal data, the correct password yields the server-response
        // error; the button is disabled while the request runs and enabled again after settle.
        portal.data().remove("sessionlimit");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("Haslo123!");
        screen.findViewById(R.id.btnSignIn).performClick();
        assertFalse(screen.findViewById(R.id.btnSignIn).isEnabled());
        host.settle();
        assertTrue(screen.findViewById(R.id.btnSignIn).isEnabled());
        shows(screen, ErrorsCode.ErrServerResponse.getName());
    }

    @Test
    public void rememberedSessionSkipsSignInUntilItEnds() throws Exception {
        // The first run remembers the session, so the restarted app opens the content screen
        // directly.
        content(true);
        restart();
        host.untilTop(ContentActivity.class, 10000);
        // Once the portal ends sessions, the next restart lands on sign-in.
        endSessionsOnPortal();
        restart();
        host.untilTop(SignInActivity.class, 10000);
    }

    @Test
    public void passwordRecoveryForTypedLogin() throws Exception {
        SignInActivity screen = start();
        screen.findViewById(R.id.tvPasswordRecovery).performClick();
        // Recovery needs a login; with the field empty it only sets an error.
        assertNotNull(((EditText) screen.findViewById(R.id.etLogin)).getError());
        ((EditText) screen.findViewById(R.id.etLogin)).setText("jan.kowalski");
        screen.findViewById(R.id.tvPasswordRecovery).performClick();
        shows(screen, "Wysłano prośbę o odzyskanie hasła dla jan.kowalski");
        // The request reaches the portal as one entry in passwordrecovery.
        host.until(() -> portal.data().getAsJsonArray("passwordrecovery").size() == 1, 5000);
    }

    @Test
    public void sessionLimitLogsOutOtherSessions() throws Exception {
        // With a limit of one session, the first sign-in uses it up, and the second one after the
        // restart gets a dialog offering to log out the other sessions.
        portal.data().addProperty("sessionlimit", 1);
        content(false);
        restart();
        SignInActivity screen = signIn(host.untilTop(SignInActivity.class, 10000), "Haslo123!", false, SignInActivity.class);
        host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the other sessions and shows a message; signing in again then
        // succeeds.
        shows(screen, ErrorsCode.ErrSessionsCleared.getName());
        screen.findViewById(R.id.btnSignIn).performClick();
        host.untilTop(ContentActivity.class, 10000);
    }

    @Test
    public void clientRegulationsAskedWhenConfigurationWantsThem() throws Exception {
        // regulations "1" sends sign-in to the client regulations screen first, with its close
        // button gone.
        portal.data().getAsJsonObject("configuration").addProperty("regulations", "1");
        AppRegulationsActivity regulations = signIn(start(), "Haslo123!", false, AppRegulationsActivity.class);
        assertEquals(TextView.GONE, regulations.findViewById(R.id.btnClose).getVisibility());
        regulations.findViewById(R.id.cbApprovedRegulations).performClick();
        // Approve stays disabled until both checkboxes are ticked.
        assertFalse(regulations.findViewById(R.id.btnApproved).isEnabled());
        regulations.findViewById(R.id.cbApprovedRodo).performClick();
        regulations.findViewById(R.id.btnApproved).performClick();
        host.untilTop(ContentActivity.class, 10000);
        assertTrue(App.isApprovedClientRegulations());
    }

    @Test
    public void homeShowsActiveModulesAndOpensThem() throws Exception {
        // With module 3 inactive, the tiles drop from 10 to 9 and the analysis drawer item is
        // hidden.
        portal.data().getAsJsonArray("modules").get(3).getAsJsonObject().addProperty("active", "false");
        ContentActivity content = content(false);
        assertEquals(9, tiles(content).getAdapter().getItemCount());
        Menu menu = ((NavigationView) content.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_analysis).isVisible());
        assertEquals("Mapa", menu.findItem(R.id.nav_gis).getTitle().toString());
        shows(content, "Jan Kowalski (1001)");
        host.until(() -> ((TextView) content.findViewById(R.id.tvBalance)).getText().toString().endsWith(" PLN"), 10000);
        // Tile 4 opens the reports fragment and sets the section name in the bar.
        tile(content, 4);
        assertTrue(content.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReportFragment);
        assertEquals("Zgłoszenia", content.barSectionName.getText().toString());
        // Back returns to the home tiles.
        content.onBackPressed();
        host.until(() -> tiles(content) != null && tiles(content).getAdapter() != null, 10000);
        Object home = content.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh directly
        // imitates a pull to refresh.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(content.findViewById(R.id.swiperefresh))).onRefresh();
        host.step(100);
        assertTrue(content.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // The refresh replaces the home fragment with a new HomeFragment instance.
        assertNotSame(home, content.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void anotherCustomerChangesBalance() throws Exception {
        ContentActivity content = content(false);
        TextView balance = content.findViewById(R.id.tvBalance);
        host.until(() -> balance.getText().toString().endsWith(" PLN"), 10000);
        String first = balance.getText().toString();
        ((Spinner) content.findViewById(R.id.spCustomer)).setSelection(1);
        // Customer 1 has a different balance, so the text changes and still ends in PLN.
        host.until(() -> balance.getText().toString().endsWith(" PLN") && !balance.getText().toString().equals(first), 10000);
    }

    @Test
    public void mapOpensBrowserWithUserParameters() throws Exception {
        drawer(content(false), R.id.nav_gis);
        // The map item starts an outside ACTION_VIEW intent, the first one recorded in this test.
        Intent browser = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The configured map URL gets phone and email parameters; the "@" of the email is
        // percent-encoded as %40.
        assertEquals(portal.url() + "docs/mapa.html?phone=600100200&email=jan.kowalski%40example.com", browser.getDataString());
    }

    @Test
    public void logoutFromTileAndFromDrawer() throws Exception {
        ContentActivity content = content(false);
        String sid = session("sid");
        // Tile 9, the last of the ten, logs out.
        tile(content, 9);
        SignInActivity screen = host.untilTop(SignInActivity.class, 5000);
        // The stored sid becomes PHPSESSID followed by KEY_ERROR, and the portal then refuses the
        // old sid with 401.
        assertEquals(App.PHPSESSID + App.KEY_ERROR, App.getSid(App.SESSION));
        host.until(() -> answer(sid) == 401, 5000);
        // Signing in again and using the drawer's logout item also returns to sign-in.
        drawer(signIn(screen, "Haslo123!", false, ContentActivity.class), R.id.nav_logout);
        host.untilTop(SignInActivity.class, 5000);
    }

    @Test
    public void sessionTimerCountsDownRestartsAndEnds() throws Exception {
        ContentActivity content = content(false);
        TextView timer = content.findViewById(R.id.session_timer);
        // The timer text starts in minute 07; one simulated minute later it reads 06.
        assertTrue(timer.getText().toString().startsWith("Sesja wygasa za: 07:"));
        host.step(60000);
        assertTrue(timer.getText().toString().startsWith("Sesja wygasa za: 06:"));
        // Opening home restarts the countdown at 07.
        drawer(content, R.id.nav_home);
        assertTrue(timer.getText().toString().startsWith("Sesja wygasa za: 07:"));
        // Stepping 100 short of 440000 after the restart brings the clock to the 30-second
        // warning; 31000 more ends the session and returns to sign-in.
        host.step(440000 - 100);
        shows(content, "Sesja wygaśnie za 30 sekund");
        host.step(31000);
        host.untilTop(SignInActivity.class, 5000);
    }

    @Test
    public void rememberedSessionSignsInAgainAtTimerEnd() throws Exception {
        ContentActivity content = content(true);
        String sid = session("sid");
        // At the timer's end with a remembered session, the app signs in again: the stored sid
        // changes, the new sid is live, and the content screen stays on top with its timer
        // running.
        host.step(470000);
        host.until(() -> !sid.equals(session("sid")), 10000);
        assertEquals(200, answer(session("sid")));
        assertTrue(host.top() == content && content.dataHandlerSession.isSessionTimerActive());
    }

    @Test
    public void offlineScreenReturnsAndLostSessionSignsOut() throws Exception {
        ContentActivity content = content(false);
        // Going offline brings up the network splash screen with RESUME set; coming back online
        // returns to the content screen.
        setOnline(false);
        NetworkStateSplashScreenActivity offline = host.untilTop(NetworkStateSplashScreenActivity.class, 5000);
        assertTrue(offline.getIntent().getBooleanExtra(NetworkStateSplashScreenActivity.RESUME, false));
        setOnline(true);
        host.untilTop(ContentActivity.class, 5000);
        // With the portal's sessions ended, the next request from the drawer signs the user out.
        endSessionsOnPortal();
        drawer(content, R.id.nav_home);
        host.untilTop(SignInActivity.class, 10000);
    }

    /**
     * Swaps the active network that Robolectric's ConnectivityManager reports, then broadcasts
     * CONNECTIVITY_ACTION so that the app's receivers see the change.
     */
    private void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
