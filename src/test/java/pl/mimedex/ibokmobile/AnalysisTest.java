/*
 * Robolectric tests of the analysis screen. Before each test a PortalServer is started, the app is
 * pointed at it with first configuration and regulations marked done, the theme is taken from
 * portal data, the user signs in, and the drawer opens analysis; setup then waits until the chart
 * has data. Expected values come from standIn, which posts the same analysis query to the portal
 * API with the app's session cookie. Tests therefore compare the chart's bars with what the portal
 * returns instead of fixed numbers. location holds the query part for the chosen location, and a
 * test that switches the location spinner reassigns it to match.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;
import pl.mimedex.ibokmobile.theme.Theme;
import stubs.portal.PortalServer;

/** J20: consumption and charges analysis from the drawer, on the portal and chart stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    @Rule
    public final Host host = new Host();
    /**
     * The current calendar year, which the chart label is checked against.
     */
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    private PortalServer portal;
    private ContentActivity content;
    /**
     * Query ids for the first location entry; tests that pick position 1 switch to the second
     * location's ids before calling untilShown.
     */
    private String location = "id=501&nrob=1001&nrp=301";

    @Before
    public void openAnalysis() throws Exception {
        portal = PortalServer.start(0);
        SignInContentTest.forgetProcess();
        // These settings are written before launch so that the launch reaches SignInActivity,
        // which the next lines wait for.
        App.saveUrlServer(portal.url());
        App.saveToSharedPreferences(App.FIRST_CONFIG_END, true, false, App.SETTINGS);
        App.saveToSharedPreferences(App.APP_REGULATIONS, true, false, App.SETTINGS);
        Theme.setServerTheme(new Gson().fromJson(portal.data().get("theme"), ThemeModel.class));
        host.launch();
        SignInActivity signIn = host.untilTop(SignInActivity.class, 10000);
        ((EditText) signIn.findViewById(R.id.etLogin)).setText("jan.kowalski");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("Haslo123!");
        signIn.findViewById(R.id.btnSignIn).performClick();
        content = host.untilTop(ContentActivity.class, 10000);
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_analysis, 0);
        // Waits until the chart exists and has data, then lets host.settle run before any test
        // starts.
        host.until(() -> chart() != null && chart().getData() != null, 10000);
        host.settle();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private CombinedChart chart() {
        return content.findViewById(R.id.chart);
    }

    private List<Float> bars() {
        // One Y value per entry of the first bar data set, compared entry by entry with the portal
        // values.
        BarDataSet set = chart().getData().getBarData().getDataSets().get(0);
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i).getY());
        return out;
    }

    /** The monthly values the portal stand-in gives for the location (counter, customer, point) and the "W" service. */
    private List<Float> standIn(String year, String valtype) throws Exception {
        // Sends the analysis query straight to the portal API, using the session cookie the app
        // saved at sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(portal.url() + "api/?method=analysis").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        try (OutputStream o = c.getOutputStream()) {
            // Asks for January to December of one year with the given value type and service code
            // W, after the location ids.
            o.write((location + "&yearfrom=" + year + "&monthfrom=01&yearto=" + year + "&monthto=12&valtype=" + valtype + "&code=W").getBytes(StandardCharsets.UTF_8));
        }
        List<Float> out = new ArrayList<>();
        for (JsonElement v : new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("chart_data").getAsJsonArray(year))
            out.add(v.getAsString().equals("NaN") ? 0f : v.getAsFloat());
        return out;
    }

    private void untilShown(String year, String valtype) throws Exception {
        // The expected list is fetched once, and then the screen is polled until both the year
        // label and every bar match it.
        List<Float> expected = standIn(year, valtype);
        host.until(() -> year.equals(text(R.id.tvChartYear)) && expected.equals(bars()), 10000);
    }

    private String text(int id) {
        return ((TextView) content.findViewById(id)).getText().toString();
    }

    @Test
    public void locationChartAndListShowTheStandInsValues() throws Exception {
        Spinner locations = content.findViewById(R.id.spChartLocalization), services = content.findViewById(R.id.spChartCodeTypeData);
        // On first open there are two locations and three services, and the second location's
        // label is checked word for word.
        assertEquals(2, locations.getCount());
        assertEquals("ul. Lipowa 5 (ogród), 00-001 Przykładowo (WM-0013377)", locations.getItemAtPosition(1));
        assertEquals(3, services.getCount());
        // The consumption chip asks the portal for value type 0.
        content.findViewById(R.id.cChartTypeConsumption).performClick();
        untilShown(year, "0");
        locations.setSelection(1);
        // The second location's ids, matching spinner position 1, for the untilShown call that
        // follows.
        location = "id=503&nrob=1001&nrp=303";
        untilShown(year, "0");
        // After switching location, the service spinner holds one entry.
        assertEquals(1, services.getCount());
        // X-axis labels are Polish month abbreviations, from Sty at index 0 to Gru at index 11.
        assertEquals("Sty", chart().getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals("Gru", chart().getXAxis().getValueFormatter().getFormattedValue(11));

        View panel = content.findViewById(R.id.analysis_recycler_view_container);
        // Expanding shows the panel, and the list must then hold one row per month.
        content.findViewById(R.id.lExpandReadoutList).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = content.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            // Each row is created and bound by hand, so every position is checked whichever rows
            // the RecyclerView has laid out; each must show its month's bar value with unit m3.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            assertEquals(bars().get(i), Float.valueOf(((TextView) row.itemView.findViewById(R.id.tvValue)).getText().toString()));
            assertEquals("m3", ((TextView) row.itemView.findViewById(R.id.tvUnitValue)).getText().toString());
        }
        // A second click on the same control hides the panel again.
        content.findViewById(R.id.lExpandReadoutList).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void chipsSwitchTheValueTypeAndOneStaysChecked() throws Exception {
        Chip charges = content.findViewById(R.id.cChartTypeCharges), consumption = content.findViewById(R.id.cChartTypeConsumption);
        // Clicking consumption selects value type 0 and hides the service spinner.
        consumption.performClick();
        untilShown(year, "0");
        assertFalse(charges.isChecked());
        assertEquals(View.GONE, content.findViewById(R.id.spChartCodeTypeData).getVisibility());
        // Clicking the already checked chip again switches to charges, value type 1, and shows the
        // spinner, so one chip always stays checked.
        consumption.performClick();
        untilShown(year, "1");
        assertTrue(charges.isChecked());
        assertEquals(View.VISIBLE, content.findViewById(R.id.spChartCodeTypeData).getVisibility());
    }

    @Test
    public void arrowsAndSwipesAskForThatYear() throws Exception {
        // The year before the current one, as text.
        String previous = String.valueOf(Integer.parseInt(year) - 1);
        // A fling that starts with a move and no down event comes first; the back arrow must still
        // step to the previous year afterwards.
        swipe(-300, false);
        content.findViewById(R.id.analysis_im_back_arrow).performClick();
        untilShown(previous, "1");
        // A leftward fling of 300 px goes one year forward, back to the current year.
        swipe(-300);
        untilShown(year, "1");
        content.findViewById(R.id.analysis_im_forward_arrow).performClick();
        // From the current year the forward arrow must leave the label unchanged.
        host.step(500);
        assertEquals(year, text(R.id.tvChartYear));
        // A rightward fling goes one year back.
        swipe(300);
        untilShown(previous, "1");
    }

    /** Another location is asked for with its own first service, not with the place of the one chosen before. */
    @Test
    public void anotherLocationIsAskedWithItsOwnService() throws Exception {
        ((Spinner) content.findViewById(R.id.spChartCodeTypeData)).setSelection(2);
        host.settle();
        ((Spinner) content.findViewById(R.id.spChartLocalization)).setSelection(1);
        // Gives the location change time to run before the screen texts are read.
        host.step(1000);
        assertFalse(Host.texts(content.getWindow().getDecorView()).contains("Brak dostępnych danych dla: 1"));
        location = "id=503&nrob=1001&nrp=303";
        untilShown(year, "1");
    }

    /** With no location to show, a chart type chip shows the data error. */
    @Test
    public void chipWithNoLocationShowsTheDataError() throws Exception {
        // Blanks every counter's location and reopens analysis so the screen reloads; Brak
        // możliwość zmiany must appear, and a chip tap then shows the server data error.
        for (JsonElement counter : portal.data().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("counters"))
            counter.getAsJsonObject().addProperty("location", "");
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_analysis, 0);
        host.until(() -> Host.texts(content.getWindow().getDecorView()).contains("Brak możliwość zmiany"), 10000);
        content.findViewById(R.id.cChartTypeConsumption).performClick();
        // This wait is twice as long as the others.
        host.until(() -> Host.texts(content.getWindow().getDecorView()).contains("Błąd danych pobranych z serwera"), 20000);
    }

    private void swipe(int dx) {
        swipe(dx, true);
    }

    /** A horizontal fling across the chart, dx pixels long; without down it starts with a move, as when the detector missed the touch's start. */
    private void swipe(int dx, boolean down) {
        View container = content.findViewById(R.id.fragment_container);
        View chart = chart();
        // x centres the gesture on the container: it starts half of dx to one side of the middle
        // and ends half of dx to the other, so width 1000 and dx -300 give 650 to 350. y is the
        // chart's vertical middle shifted by its parent's top.
        float x = container.getWidth() / 2f - dx / 2f, y = ((View) chart.getParent()).getTop() + chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, and the move at t + 20 and the up at t + 40 make the
        // gesture fast enough to count as a fling.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
