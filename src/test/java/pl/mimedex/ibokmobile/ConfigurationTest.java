/*
 * Checks server-address setup on the welcome screen, and the start of an already configured
 * install, against a local portal server on a free port. Each test starts the portal, points the
 * regulations URL at it and clears App.USER_SERVER_URL. configurationScreen accepts the
 * regulations through StartTest and skips on to the address form. verify types an address and
 * presses entry without waiting, and the tests then poll visible texts through Host until the
 * expected result appears.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.app.welcomescreen.WelcomeScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.service_file_manager.FilePath;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import stubs.portal.PortalServer;

/** J4, J5 and J1 for a configured install, on the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Rule
    public final Host host = new Host();
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = PortalServer.start(0);
        System.setProperty("ibok.regulations_url", portal.url());
        // USER_SERVER_URL is static, so without this reset an address set by an earlier test in
        // the same JVM would carry over.
        App.USER_SERVER_URL = "";
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private WelcomeScreenActivity configurationScreen() throws Exception {
        WelcomeScreenActivity welcome = StartTest.acceptRegulations(host);
        // Skip moves from the regulations to the address form. The 500 step lets that switch
        // finish before the form is used.
        welcome.findViewById(R.id.tvSkip).performClick();
        host.step(500);
        return welcome;
    }

    private String text(int id) {
        // Reads from the current top activity, so it follows whichever screen is showing.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void verify(String address) throws Exception {
        ((EditText) host.top().findViewById(R.id.etWelcomeScreenUrlServer)).setText(address);
        host.top().findViewById(R.id.btn_entry).performClick();
    }

    @Test
    public void typedAddressIsVerifiedThenSavedAndThemeFetched() throws Exception {
        WelcomeScreenActivity welcome = configurationScreen();
        // A leftover address is set after the form opens. The assertions below require the
        // verified portal address to replace it in both getServerUrl and USER_SERVER_URL.
        App.USER_SERVER_URL = "http://127.0.0.1:9/"; // a server configured earlier in this process
        verify(portal.url());
        // The entry button switching to the sign-in label marks a finished, successful check.
        host.until(() -> text(R.id.btn_entry).equals(welcome.getString(R.string.on_sign_in_screen)), 10000);
        assertEquals(welcome.getString(R.string.config_success), text(R.id.tvHeader));
        welcome.findViewById(R.id.btn_entry).performClick();
        host.untilTop(SignInActivity.class, 10000);
        assertEquals(portal.url(), App.getServerUrl());
        assertEquals(portal.url(), App.USER_SERVER_URL);
        assertTrue(Theme.isServerThemeSet());
        String background = App.getDataFromSharedPreferences(App.THEME).getString(welcome.getString(R.string.backgroundimage), "");
        // The background image file is written asynchronously, so the test polls for the file
        // named in the stored theme preferences.
        host.until(() -> new File(FilePath.Image.getPath(), background).exists(), 5000);
        assertEquals(portal.url(), Theme.serverThemeUrl());
        HashMap<String, Object> theme = Theme.getAllTheme(true);
        // A theme map with a "Result" key is what the test rules out; the server colour must equal
        // color1 parsed from the portal's own data.
        assertFalse(theme.containsKey("Result"));
        assertEquals(Color.parseColor(portal.data().getAsJsonObject("theme").get("color1").getAsString()), theme.get("theme_server_color"));
        assertEquals(background, theme.get("background_image"));
    }

    @Test
    public void serverWithoutThemeLeavesReadableDefaultColours() throws Exception {
        // With no theme object on the server, the default set's second colour must still equal the
        // bundled default resource.
        portal.data().remove("theme");
        WelcomeScreenActivity welcome = configurationScreen();
        verify(portal.url());
        host.until(() -> text(R.id.btn_entry).equals(welcome.getString(R.string.on_sign_in_screen)), 10000);
        welcome.findViewById(R.id.btn_entry).performClick();
        host.untilTop(SignInActivity.class, 10000);
        assertEquals(ContextCompat.getColor(welcome, R.color.theme_default_color2), Theme.getThemeColor2(EnumThemeSet.Default.getKey()));
    }

    @Test
    public void addressFieldRulesAndDeadServer() throws Exception {
        WelcomeScreenActivity welcome = configurationScreen();
        // A blank address is rejected at once with a field error, so no wait is needed.
        verify("  ");
        assertNotNull(((EditText) welcome.findViewById(R.id.etWelcomeScreenUrlServer)).getError());
        // Pairs of input and expected message. Each message must appear within 5000 and then
        // disappear within 10000 before the next case, so a message left from the previous case
        // cannot satisfy the next check.
        String[][] cases = {{"abc", "Podany adres jest za krótki"}, {"ab cd.pl", "Adres nie może zawierać pustych znaków"},
                {"-abcd.pl", "Adres nie może zaczynać się od znaków specjalnych"}, {"abc!d.pl", "Adres nie może zawierać znaków specjalnych"}};
        for (String[] rule : cases) {
            verify(rule[0]);
            host.until(() -> Host.texts(welcome.getWindow().getDecorView()).contains(rule[1]), 5000);
            host.until(() -> !Host.texts(welcome.getWindow().getDecorView()).contains(rule[1]), 10000);
        }
        verify("http://127.0.0.1:9/");
        // An address on loopback port 9 must end in the 404 error text under the error header.
        host.until(() -> text(R.id.tvText).equals(welcome.getString(R.string.config_verify_err_text_404)), 15000);
        assertEquals(welcome.getString(R.string.config_err), text(R.id.tvHeader));
    }

    @Test
    public void scannedCodeFillsTheAddressAndVerifiesIt() throws Exception {
        WelcomeScreenActivity welcome = configurationScreen();
        welcome.findViewById(R.id.btnScannerCodeQr).performClick();
        host.step(500);
        // The scanner fragment is found by its tag after the scanner button is pressed.
        Fragment scanner = welcome.getSupportFragmentManager().findFragmentByTag("SCAN_CODE_FRAGMENT");
        Barcode code = new Barcode();
        code.displayValue = portal.url();
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, code);
        // Hands the processor one barcode at key 0 whose displayValue is the portal URL, as a real
        // detection would.
        processor(scanner).receiveDetections(new Detector.Detections<>(found, null, true));
        host.step(100);
        // After a detection, the return button shows the entry label, and pressing it starts
        // verification of the scanned address.
        assertEquals(welcome.getString(R.string.entry), ((TextView) scanner.getView().findViewById(R.id.btnReturn)).getText().toString());
        scanner.getView().findViewById(R.id.btnReturn).performClick();
        host.until(() -> text(R.id.btn_entry).equals(welcome.getString(R.string.on_sign_in_screen)), 10000);
        assertEquals(portal.url(), text(R.id.etWelcomeScreenUrlServer));
    }

    @Test
    public void scannerScreenSurvivesRotation() throws Exception {
        configurationScreen().findViewById(R.id.btnScannerCodeQr).performClick();
        host.step(500);
        // Recreation plays the part of a rotation. The fragment in the container must be visible
        // on the new instance.
        WelcomeScreenActivity rotated = (WelcomeScreenActivity) host.recreate();
        host.step(500);
        assertTrue(rotated.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isVisible());
    }

    @Test
    public void configuredInstallChecksTheServerAndVersion() throws Exception {
        // Writes the configured state directly instead of walking through the welcome flow.
        configured();
        host.launch();
        host.untilTop(SignInActivity.class, 10000);

        // With the update marked mandatory, each listed version must be treated as newer than the
        // installed one and block the start with the update message.
        portal.data().getAsJsonObject("ibokinstance").addProperty("mandatory", true);
        for (String latest : new String[]{"2.0", "1.3.0.1"}) {
            portal.data().getAsJsonObject("ibokinstance").addProperty("version", latest);
            host.launch();
            host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("W celu kontynuowania, wymagana jest najnowsza wersja aplikacji",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The wait checks isShowing, so dismissing makes the next iteration pass only once a
            // new dialog appears.
            dialog.dismiss();
        }
    }

    private void configured() {
        // Marks the regulations accepted and first configuration finished, and stores the portal
        // address.
        App.saveToSharedPreferences("app_regulations", true, false, App.SETTINGS);
        App.saveToSharedPreferences(App.FIRST_CONFIG_END, true, false, App.SETTINGS);
        App.saveUrlServer(portal.url());
    }

    /** The camera and the Play-services decoder are not here: the test hands the decoder's processor a detection. */
    @SuppressWarnings("unchecked")
    private static Detector.Processor<Barcode> processor(Fragment scanner) throws Exception {
        // Reads the fragment's cameraSource field, searches it up to two levels deep for the
        // Detector, and then returns that detector's field declared on Detector with type
        // Detector.Processor.
        Object detector = find(field(scanner, scanner.getClass().getDeclaredField("cameraSource")), 2);
        for (Field inner : Detector.class.getDeclaredFields()) {
            if (inner.getType() == Detector.Processor.class) return (Detector.Processor<Barcode>) field(detector, inner);
        }
        // Fails the test when the detector has no field of that type.
        throw new AssertionError("no barcode processor");
    }

    /** The detector the camera source feeds, found by type (the library's field names are obfuscated). */
    private static Object find(Object owner, int depth) throws Exception {
        // Looks only at fields declared on owner's runtime class. A Detector value is returned at
        // once. A non-null field whose declared type is a nested class of owner (name starting
        // with owner's name and "$") is searched with depth reduced by one, so depth 1 stops
        // descending. Returns null when nothing matches.
        for (Field field : owner.getClass().getDeclaredFields()) {
            Object value = field(owner, field);
            if (value instanceof Detector) return value;
            if (depth > 1 && value != null && field.getType().getName().startsWith(owner.getClass().getName() + "$")) {
                Object found = find(value, depth - 1);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object field(Object owner, Field field) throws Exception {
        // The fields read here are not necessarily public, so access checks are turned off before
        // reading.
        field.setAccessible(true);
        return field.get(owner);
    }
}
