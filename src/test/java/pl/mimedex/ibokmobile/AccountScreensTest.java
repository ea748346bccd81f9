/*
 * Robolectric tests that sign in through a SignInContentTest helper, open a screen from the
 * navigation drawer, and check what it shows against the helper's portal data. The before hook
 * runs configuredInstall, and the after hook stops the portal and then runs the host's cleanup.
 * Where possible, expected values are read from portal.data() rather than written into the test.
 * Some tests change that data first, such as emptying messages, or read it again after an action
 * to confirm the portal stored the change.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.EventCode;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.core.App;

/** J19, J22, J24 through the drawer after signing in, on the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own helper.
     */
    private final SignInContentTest app = new SignInContentTest();

    @Before
    public void configuredInstall() throws Exception {
        app.configuredInstall();
    }

    @After
    public void stopPortal() {
        app.stopPortal();
        app.host.after();
    }

    /**
     * Gets the signed-in ContentActivity from app.content(false) and selects the given drawer item
     * in it; later drawer moves reuse the same activity.
     */
    private ContentActivity open(int item) throws Exception {
        ContentActivity content = app.content(false);
        app.drawer(content, item);
        return content;
    }

    private JsonObject user() {
        // The first user in the portal data, read after an action to see what the portal stored.
        return app.portal.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * The newest readout is the last element of the readouts array; an empty array makes get(-1)
     * throw.
     */
    private static JsonObject last(JsonObject counter) {
        JsonArray readouts = counter.getAsJsonArray("readouts");
        return readouts.get(readouts.size() - 1).getAsJsonObject();
    }

    @Test
    public void readoutHistoryShowsEachPointsReadoutsWithOneJustSubmitted() throws Exception {
        // Counters of the first customer, kept so the second point's last readout value can be
        // checked after switching points.
        JsonArray counters = app.portal.data().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("counters");
        ContentActivity content = open(R.id.nav_provide_reading);
        // The form is used only after the counter spinner has an adapter, that is, once its
        // counters have loaded.
        app.host.until(() -> ((Spinner) content.findViewById(R.id.spCounter)).getAdapter() != null, 10000);
        app.host.step(100);
        // Opens the date picker and accepts its preset date with the positive button.
        content.findViewById(R.id.btnEntryAndChangeDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.step(100);
        ((EditText) content.findViewById(R.id.etMainReading)).setText("210.500");
        content.findViewById(R.id.btnProvideReadout).performClick();
        // The confirmation says the readout was sent and awaits approval.
        app.shows(content, "Odczyt został pomyślnie przesłany i posiada status do zatwierdzenia");
        app.drawer(content, R.id.nav_readout_list);
        // After switching to the history screen, the first point's label, the new value and the
        // mobile-app readout kind must all be shown.
        app.shows(content, "ul. Lipowa 5, 00-001 Przykładowo (WM-0011234)");
        app.shows(content, "210.500");
        app.shows(content, "Odczyt klienta (aplikacja mobilna)");
        RecyclerView list = content.findViewById(R.id.rvReadoutList);
        // The history for the first point is expected to hold 11 rows.
        assertEquals(11, list.getAdapter().getItemCount());
        ((Spinner) content.findViewById(R.id.spReadoutPoint)).setSelection(1);
        app.shows(content, last(counters.get(1).getAsJsonObject()).get("value").getAsString());
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void messageMoreOpensFullText() throws Exception {
        // The first message's title must appear in the list, and its more button opens an
        // AlertDialog with that title and a body containing the given phrase.
        JsonObject message = app.portal.data().getAsJsonArray("messages").get(0).getAsJsonObject();
        ContentActivity content = open(R.id.nav_message);
        app.shows(content, message.get("title").getAsString());
        RecyclerView list = content.findViewById(R.id.rvMessage);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnEntryMessage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title view is found by the AppCompat alertTitle id because the dialog is an
        // androidx.appcompat AlertDialog.
        assertEquals(message.get("title").getAsString(), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Beczkowóz z wodą pitną"));
    }

    @Test
    public void noMessagesSaysSo() throws Exception {
        // Messages are replaced with an empty array before the screen opens, so it must show its
        // empty-list text, Brak wiadomości.
        app.portal.data().add("messages", new JsonArray());
        app.shows(open(R.id.nav_message), "Brak wiadomości");
    }

    @Test
    public void changedEmailIsWhatPortalThenReturns() throws Exception {
        ContentActivity content = open(R.id.nav_settings);
        EditText email = content.findViewById(R.id.etEmail);
        // The settings form fills from the portal asynchronously, so the test waits for the known
        // email before editing.
        app.host.until(() -> "jan.kowalski@example.com".equals(email.getText().toString()), 10000);
        // Sign-in also stored the user's phone in the session preferences under the telephone_user
        // key.
        assertEquals("600100200", App.getDataFromSharedPreferences(App.SESSION).getString(content.getString(R.string.telephone_user), null));
        email.setText("jan.nowak@example.com");
        content.findViewById(R.id.btnChangeEmail).performClick();
        app.shows(content, EventCode.EventChangeEmail.getDetails());
        // By the time the change-email event text shows, the portal must already hold the new
        // email.
        assertEquals("jan.nowak@example.com", user().get("email").getAsString());
        // The session preferences may update after the message, so this value is polled rather
        // than asserted once.
        app.host.until(() -> "jan.nowak@example.com".equals(App.getDataFromSharedPreferences(App.SESSION).getString(content.getString(R.string.email_user), null)), 10000);
    }

    @Test
    public void wrongOldPasswordGetsItsError() throws Exception {
        ContentActivity content = open(R.id.nav_settings);
        EditText oldPassword = content.findViewById(R.id.etOldPassword), newPassword = content.findViewById(R.id.etNewPassword);
        // Clicking with both fields empty must put an error on each.
        content.findViewById(R.id.btnChangePassword).performClick();
        assertNotNull(oldPassword.getError());
        assertNotNull(newPassword.getError());
        oldPassword.setText("zle");
        newPassword.setText("NoweHaslo1!");
        content.findViewById(R.id.btnChangePassword).performClick();
        // A wrong old password shows ErrChangePassword and leaves the portal's stored password
        // unchanged.
        app.shows(content, ErrorsCode.ErrChangePassword.getName());
        assertEquals("Haslo123!", user().get("pass").getAsString());
    }

    @Test
    public void listMenuStyleGivesHomeOneColumn() throws Exception {
        ContentActivity content = open(R.id.nav_settings);
        // Ticking the list-menu box in settings must give home a grid with one span.
        content.findViewById(R.id.cbMenuList).performClick();
        app.drawer(content, R.id.nav_home);
        // The home RecyclerView and its layout manager may appear later, so both are awaited
        // before the cast to GridLayoutManager.
        app.host.until(() -> content.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) content.findViewById(R.id.recycler_view)).getLayoutManager() != null, 10000);
        assertEquals(1, ((GridLayoutManager) ((RecyclerView) content.findViewById(R.id.recycler_view)).getLayoutManager()).getSpanCount());
    }
}
