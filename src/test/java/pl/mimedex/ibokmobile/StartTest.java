/*
 * Robolectric tests that drive a fresh install from the launcher: each starts with
 * acceptRegulations, which waits for the regulations screen, ticks the consent box and lands on
 * the welcome slider. From there they check paging by Next and Skip, the offline screen when
 * connectivity drops and returns, and the exit confirmation on Back. The Host rule launches the
 * app, waits for a given activity to be on top, and advances time. setOnline changes connectivity
 * by replacing the active network and broadcasting the change.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.app.splashscreen.SplashScreenActivity;
import pl.mimedex.ibokmobile.app.welcomescreen.WelcomeScreenActivity;
import pl.mimedex.ibokmobile.user_activity.AppRegulationsActivity;

/** J1-J3, J26, J27 on a fresh install, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own Host and starts
     * from its own launch.
     */
    @Rule
    public final Host host = new Host();

    @Before
    public void noRegulationsServer() {
        // This runs before each test and therefore before any launch, so the property is already
        // set when the app starts.
        System.setProperty("ibok.regulations_url", "http://127.0.0.1:9/");
    }

    private WelcomeScreenActivity acceptRegulations() throws Exception {
        // The static form takes the host as an argument, so it does not depend on this class's
        // field.
        return acceptRegulations(host);
    }

    /** Fresh install: from the launcher through the app regulations to the welcome slider. */
    static WelcomeScreenActivity acceptRegulations(Host host) throws Exception {
        assertTrue(host.launch() instanceof SplashScreenActivity);
        // This first wait is the longest, 10000 against 5000 for the later ones, because it covers
        // the whole splash screen before the regulations appear.
        AppRegulationsActivity regulations = host.untilTop(AppRegulationsActivity.class, 10000);
        Button accept = regulations.findViewById(R.id.btnApproved);
        // Accept starts disabled and only the consent checkbox enables it. Both states are
        // asserted, so a change to that rule fails here.
        assertFalse(accept.isEnabled());
        ((CheckBox) regulations.findViewById(R.id.cbApprovedRegulations)).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        return host.untilTop(WelcomeScreenActivity.class, 5000);
    }

    private String page(WelcomeScreenActivity welcome) {
        // Slider pages are identified by the tag of the fragment in the container, and the tests
        // compare that tag with string resources.
        return welcome.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getTag();
    }

    @Test
    public void regulationsThenSliderWalksToConfiguration() throws Exception {
        WelcomeScreenActivity welcome = acceptRegulations();
        assertEquals(welcome.getString(R.string.invoice_preview), page(welcome));
        TextView next = welcome.findViewById(R.id.tvNext);
        next.performClick();
        // Each click is followed by a 500 step so the fragment change has run before the tag is
        // read. Three clicks walk through four pages in order.
        host.step(500);
        assertEquals(welcome.getString(R.string.payment), page(welcome));
        next.performClick();
        host.step(500);
        assertEquals(welcome.getString(R.string.counter_condition), page(welcome));
        next.performClick();
        host.step(500);
        assertEquals(welcome.getString(R.string.first_configuration), page(welcome));
    }

    @Test
    public void skipGoesStraightToConfiguration() throws Exception {
        WelcomeScreenActivity welcome = acceptRegulations();
        welcome.findViewById(R.id.tvSkip).performClick();
        host.step(500);
        assertEquals(welcome.getString(R.string.first_configuration), page(welcome));
    }

    @Test
    public void lostConnectionShowsOfflineScreenAndRestarts() throws Exception {
        acceptRegulations();
        setOnline(false);
        // The offline screen must be started with RESTART set to true, and restoring the
        // connection must then bring back the splash screen.
        NetworkStateSplashScreenActivity offline = host.untilTop(NetworkStateSplashScreenActivity.class, 5000);
        assertTrue(offline.getIntent().getBooleanExtra(NetworkStateSplashScreenActivity.RESTART, false));
        setOnline(true);
        host.untilTop(SplashScreenActivity.class, 5000);
    }

    @Test
    public void offlineScreenBehindSystemDialogsSeesTheConnectionReturn() throws Exception {
        acceptRegulations();
        setOnline(false);
        host.untilTop(NetworkStateSplashScreenActivity.class, 5000);
        // Two pause and resume cycles model system dialogs covering the offline screen. It must
        // still notice the connection coming back afterwards.
        host.pauseAndResume();
        host.pauseAndResume();
        setOnline(true);
        host.untilTop(SplashScreenActivity.class, 5000);
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        WelcomeScreenActivity welcome = acceptRegulations();
        welcome.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must show the out_text message, and its positive button must finish the
        // welcome activity.
        assertEquals(welcome.getString(R.string.out_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(100);
        assertTrue(welcome.isFinishing());
    }

    private void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network through Robolectric's ConnectivityManager shadow: Wi-Fi,
        // subtype 0, available, and connected or disconnected according to the flag.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // setActiveNetworkInfo sends no broadcast by itself, so this explicit CONNECTIVITY_ACTION
        // is what lets registered receivers see the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
