/*
 * Drives the meter readout form and the report form end to end under Robolectric against a local
 * PortalServer, and reads results back both from the screen and from the server's JSON data. Each
 * test begins in signedInWithCamera, which signs in through the real sign-in screen and registers
 * a camera activity. The test then opens a form from the drawer with open or report. Photos go
 * through takePhoto, which answers the app's capture intent by writing a JPEG itself; native
 * graphics mode lets Bitmap.compress produce real JPEG bytes for isJpeg to check. Messages are
 * awaited with shows, which waits for each one to appear and then to go away.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.core.App;
import stubs.portal.PortalServer;

/** J18 (meter readout) and J21 (reports), from the drawer after signing in, on the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadoutReportTest {

    @Rule
    public final Host host = new Host();
    /**
     * Started again for each test in signedInWithCamera; its JSON data is what the app reads, and
     * it is also where submitted readouts and reports land.
     */
    private PortalServer portal;
    /**
     * The signed-in screen; every helper below looks up its views here.
     */
    private ContentActivity content;

    @Before
    public void signedInWithCamera() throws Exception {
        portal = PortalServer.start(0);
        // Clears static state that an earlier test left in this JVM: the server address and the
        // EventBus subscribers.
        SignInContentTest.forgetProcess();
        // FileProvider caches its path strategies statically per authority. Clearing the cache
        // stops an entry built against an earlier test's directories from resolving this test's
        // capture URI.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Points the app at this test's portal and marks first configuration and regulations as
        // done, so the launch is expected to reach the sign-in screen.
        App.saveUrlServer(portal.url());
        App.saveToSharedPreferences(App.FIRST_CONFIG_END, true, false, App.SETTINGS);
        App.saveToSharedPreferences(App.APP_REGULATIONS, true, false, App.SETTINGS);
        host.launch();
        SignInActivity signIn = host.untilTop(SignInActivity.class, 10000);
        ((EditText) signIn.findViewById(R.id.etLogin)).setText("jan.kowalski");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("Haslo123!");
        // Valid credentials; the next line waits for ContentActivity to come to the top.
        signIn.findViewById(R.id.btnSignIn).performClick();
        content = host.untilTop(ContentActivity.class, 10000);
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves;
        // takePhoto picks up the launched intent from host.external.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Grants CAMERA up front, because takePhoto expects the capture intent right after the
        // click.
        shadowOf(content.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopPortal() {
        // Stops this test's server so that the next test starts its own.
        portal.stop();
    }

    /**
     * item is a drawer menu id and view is a Spinner id on the opened screen. Waiting for the
     * spinner's adapter means the form's list data has arrived; the step of 100 then lets queued
     * UI work run before fields are read.
     */
    private void open(int item, int view) throws Exception {
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        host.until(() -> content.findViewById(view) != null && ((Spinner) content.findViewById(view)).getAdapter() != null, 10000);
        host.step(100);
    }

    /**
     * Works for any TextView, EditText included, and returns "" for an empty field.
     */
    private String text(int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) content.findViewById(id)).setText(text);
    }

    /** A message shows and goes, so the next one is not queued behind it. */
    private void shows(String text) throws Exception {
        // Searching the decor view finds the message in any view of the window, not only in a
        // given field.
        host.until(() -> Host.texts(content.getWindow().getDecorView()).contains(text), 10000);
        host.until(() -> !Host.texts(content.getWindow().getDecorView()).contains(text), 10000);
    }

    /** The camera stand-in: writes a JPEG to the file the app passed and returns RESULT_OK. */
    private void takePhoto() throws Exception {
        // The button must be visible; after ibRemovePhoto this also confirms that the photo area
        // was reset.
        assertTrue(content.findViewById(R.id.btnUploadImage).isShown());
        content.findViewById(R.id.btnUploadImage).performClick();
        host.step(100);
        // Removes the most recent outside intent, so a second takePhoto in the same test reads its
        // own capture intent and not the first one.
        Intent capture = host.external.remove(host.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 640x480 solid blue bitmap; only a valid JPEG of some size matters, not its content.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The app passes the output location as a content URI of its own FileProvider authority.
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pl.mimedex.ibokmobile.provider", target.getAuthority());
        // Writes to the app's external Pictures directory under the URI's last segment, which
        // assumes the provider maps this authority's URIs into that directory.
        try (OutputStream out = new FileOutputStream(new File(content.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK with null data, as a camera does after writing to EXTRA_OUTPUT, so the
        // app has to read the file itself.
        shadowOf(content).receiveResult(capture, Activity.RESULT_OK, null);
        shows("Zdjęcie zostało załączone");
        assertTrue(content.findViewById(R.id.groupPhoto).isShown());
    }

    /**
     * A year of 0 keeps the date the dialog opens with, which the tests treat as today. month
     * follows updateDate's zero-based count, so pickDate(2020, 0, 15) picks the first month.
     */
    private void pickDate(int year, int month, int day) throws Exception {
        content.findViewById(R.id.btnEntryAndChangeDate).performClick();
        // The click is expected to open a DatePickerDialog, taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year > 0) picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(100);
    }

    /**
     * The path in the portal data is customers[0].counters[counter].readouts, newest last; an
     * empty readouts array would make get(-1) throw.
     */
    private JsonObject lastReadout(int counter) {
        JsonArray readouts = portal.data().getAsJsonArray("customers").get(0).getAsJsonObject()
                .getAsJsonArray("counters").get(counter).getAsJsonObject().getAsJsonArray("readouts");
        return readouts.get(readouts.size() - 1).getAsJsonObject();
    }

    /**
     * 0xFF 0xD8 is the JPEG start-of-image marker. Masking with 0xff turns the signed byte -1 into
     * 255 so it compares equal to 0xff, and the length check rejects a near-empty file.
     */
    private void isJpeg(byte[] stored) {
        assertTrue(stored.length > 100 && (stored[0] & 0xff) == 0xff && (stored[1] & 0xff) == 0xd8);
    }

    @Test
    public void readoutAcceptedAndShownAsLast() throws Exception {
        open(R.id.nav_provide_reading, R.id.spCounter);
        assertEquals("ul. Lipowa 5, 00-001 Przykładowo", text(R.id.tvLocalizationValue));
        // Counter 0's last readout in the seeded portal data, shown with its approved status in
        // the success colour.
        assertEquals("205.734", text(R.id.tvReadingValue));
        assertEquals("Zatwierdzony", text(R.id.tvLastReadoutStatus));
        assertEquals(content.getColor(R.color.snackbarSuccess), ((TextView) content.findViewById(R.id.tvLastReadoutStatus)).getCurrentTextColor());
        assertEquals("Odczyt zatwierdzony", text(R.id.tvReadoutDescriptionValue));
        // Keeps the default date, which is later read back as today.
        pickDate(0, 0, 0);
        String today = text(R.id.etSetDate);
        // One decimal digit breaks the three-digit rule: "210.5" sets the field error and nothing
        // is sent, while "210.500" passes.
        type(R.id.etMainReading, "210.5");
        content.findViewById(R.id.btnProvideReadout).performClick();
        assertEquals("Dla wartości odczytu po kropce, wymagana ilość cyfr to 3", ((EditText) content.findViewById(R.id.etMainReading)).getError().toString());
        type(R.id.etMainReading, "210.500");
        type(R.id.etReadingComment, "Odczyt z aplikacji");
        content.findViewById(R.id.btnProvideReadout).performClick();
        shows("Odczyt został pomyślnie przesłany i posiada status do zatwierdzenia");
        // The server stored exactly the typed values, date included; there is no attachment key
        // because no photo was taken.
        JsonObject stored = lastReadout(0);
        assertEquals(today, stored.get("date").getAsString());
        assertEquals("210.500", stored.get("value").getAsString());
        assertEquals("Odczyt z aplikacji", stored.get("descclient").getAsString());
        assertFalse(stored.has("attachment"));
        // After the send, the form reloads its last readout with the new value, date and pending
        // status, and empties the input.
        host.until(() -> text(R.id.tvReadingValue).equals("210.500"), 10000);
        assertEquals(today, text(R.id.tvNoReadingDate));
        assertEquals("Oczekuje na zatwierdzenie", text(R.id.tvLastReadoutStatus));
        assertEquals("", text(R.id.etMainReading));
    }

    @Test
    public void turnedCounterWarnsAndSmallerValueOrEarlierDateRefused() throws Exception {
        // Marks counter 1 as turned in the portal data before the form loads, so selecting that
        // counter raises the warning dialog.
        portal.data().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("counters").get(1).getAsJsonObject().addProperty("turned", 1);
        open(R.id.nav_provide_reading, R.id.spCounter);
        ((Spinner) content.findViewById(R.id.spCounter)).setSelection(1);
        // 45.10 is counter 1's last value; the dialog is read only after this value shows.
        host.until(() -> text(R.id.tvReadingValue).equals("45.10"), 10000);
        AlertDialog turned = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) turned.findViewById(android.R.id.message)).getText().toString().startsWith("Wodomierz został przekręcony"));
        // Dismisses the warning so the date picker can be used.
        turned.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An earlier date is refused and the date field is emptied, so the default date is then
        // picked again.
        pickDate(2020, 0, 15);
        shows("Wprowadzona data nie może być wcześniejsza od daty ostatniego odczytu");
        assertEquals("", text(R.id.etSetDate));
        pickDate(0, 0, 0);
        // 40.00 is below the last value of 45.10, so the send is refused.
        type(R.id.etMainReading, "40.00");
        content.findViewById(R.id.btnProvideReadout).performClick();
        shows("Podana wartość jest mniejsza od wartości ostatniego odczytu");
        // Leaves time for any request to arrive before checking that the newest stored readout is
        // still 45.10.
        host.step(500);
        assertEquals("45.10", lastReadout(1).get("value").getAsString());
    }

    @Test
    public void readoutWithPhotoGoesMultipart() throws Exception {
        open(R.id.nav_provide_reading, R.id.spCounter);
        takePhoto();
        // Removing the photo clears the preview and hides its group; both are checked before the
        // second photo is taken.
        content.findViewById(R.id.ibRemovePhoto).performClick();
        assertNull(((ImageView) content.findViewById(R.id.ivPhotoReadoutPreview)).getDrawable());
        assertFalse(content.findViewById(R.id.groupPhoto).isShown());
        takePhoto();
        pickDate(0, 0, 0);
        type(R.id.etMainReading, "211.250");
        content.findViewById(R.id.btnProvideReadout).performClick();
        shows("Odczyt został pomyślnie przesłany i posiada status do zatwierdzenia");
        JsonObject stored = lastReadout(0);
        assertEquals("211.250", stored.get("value").getAsString());
        // The stored readout names an attachment whose bytes on the server form a JPEG, so the
        // photo travelled with the readout.
        isJpeg(portal.storedFile(stored.get("attachment").getAsString()));
        // The photo group is hidden again after a successful send.
        assertFalse(content.findViewById(R.id.groupPhoto).isShown());
    }

    @Test
    public void photoOverTheSizeLimitLeavesTheFormOpenToRetry() throws Exception {
        open(R.id.nav_provide_reading, R.id.spCounter);
        takePhoto();
        pickDate(0, 0, 0);
        type(R.id.etMainReading, "211.250");
        // MAX_FILE_SIZE is static, so it is saved here and restored in finally even if the wait
        // fails; otherwise later tests in the same JVM would inherit 100.
        int limit = App.MAX_FILE_SIZE;
        App.MAX_FILE_SIZE = 100; // no JPEG quality brings the photo under it
        try {
            content.findViewById(R.id.btnProvideReadout).performClick();
            shows("Zdjęcie nie może zostać przetworzone");
        } finally {
            App.MAX_FILE_SIZE = limit;
        }
        // After the failure the button and the field stay enabled, and once the normal limit is
        // back the same click succeeds.
        assertTrue(content.findViewById(R.id.btnProvideReadout).isEnabled());
        assertTrue(content.findViewById(R.id.etMainReading).isEnabled());
        content.findViewById(R.id.btnProvideReadout).performClick();
        shows("Odczyt został pomyślnie przesłany i posiada status do zatwierdzenia");
    }

    /**
     * Opens the reports form, picks the type at spinner position 1 and fills in title and
     * description without sending.
     */
    private void report(String title, String description) throws Exception {
        open(R.id.nav_application, R.id.spReportingType);
        ((Spinner) content.findViewById(R.id.spReportingType)).setSelection(1);
        host.step(100);
        type(R.id.etReportTopic, title);
        type(R.id.etReportDescription, description);
    }

    /**
     * The portal's stored reports; reportServerErrorShowsNotSent removes this key to make the save
     * fail.
     */
    private JsonArray reports() {
        return portal.data().getAsJsonArray("reports");
    }

    @Test
    public void reportWithoutPhotoStoredAndFormCleared() throws Exception {
        report("Brak wody", "Od rana nie ma wody w budynku.");
        content.findViewById(R.id.btnSendReport).performClick();
        shows("Zgłoszenie zostało wysłane");
        // reportWithoutTitleRefused shows that the list starts empty, so index 0 is this report.
        JsonObject stored = reports().get(0).getAsJsonObject();
        assertEquals("Brak wody", stored.get("title").getAsString());
        assertEquals("rozliczenia@wodociagi.example", stored.get("email").getAsString());
        assertFalse(stored.has("attachment"));
        // The form is cleared after a successful send.
        assertEquals("", text(R.id.etReportTopic));
    }

    @Test
    public void reportWithPhotoUploadsPhotoFirst() throws Exception {
        report("Wyciek", "Wyciek przy studzience.");
        takePhoto();
        content.findViewById(R.id.btnSendReport).performClick();
        shows("Zgłoszenie zostało wysłane");
        // The report's attachment on the server is a JPEG, and the photo group is hidden
        // afterwards.
        isJpeg(portal.storedFile(reports().get(0).getAsJsonObject().get("attachment").getAsString()));
        assertFalse(content.findViewById(R.id.groupPhoto).isShown());
    }

    @Test
    public void reportWithoutTitleRefused() throws Exception {
        // An empty title fails validation with a field error plus a general message.
        report("", "Opis bez tytułu");
        content.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Tytuł zgłoszenia jest wymagany", ((EditText) content.findViewById(R.id.etReportTopic)).getError().toString());
        shows("Uzupełnij wymagane pola");
        // Waits, then checks that nothing was stored.
        host.step(500);
        assertEquals(0, reports().size());
    }

    @Test
    public void reportServerErrorShowsNotSent() throws Exception {
        report("Awaria", "Serwer nie zapisze zgłoszenia");
        // The reports array is removed from the portal data after the form is filled, so only the
        // send itself meets the failure.
        portal.data().remove("reports");
        content.findViewById(R.id.btnSendReport).performClick();
        shows(ErrorsCode.ErrServerSendReporting.getName());
        // The button is enabled again so that the user can retry.
        assertTrue(content.findViewById(R.id.btnSendReport).isEnabled());
    }
}
