/*
 * Drives the invoice list from sign-in through the drawer, then checks its filters, search,
 * refresh, PDF export and each payment path against a local portal server, and a gateway page
 * played by hand. The Host rule carries every step: its until() and untilTop() poll the app while
 * advancing the main looper, and its after() ends the app's server calls between tests.
 * configuredInstall() seeds settings before each test, and invoices() must run first in every test
 * because it fills content and list. The helpers after it find views on those two fields.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.app.ContentActivity;
import pl.mimedex.ibokmobile.app.SignInActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;
import pl.mimedex.ibokmobile.payment_service.BmPaymentActivity;
import pl.mimedex.ibokmobile.payment_service.EnumResultTransaction;
import pl.mimedex.ibokmobile.payment_service.P24PaymentActivity;
import pl.mimedex.ibokmobile.payment_service.PbnPaymentActivity;
import pl.mimedex.ibokmobile.theme.Theme;
import stubs.portal.PortalServer;

/** J12-J16 and the pay button's rules: the invoice list opened from the drawer, on the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * Three invoices in different payment states: UNPAID has nothing paid, PART_PAID is partly
     * paid and PAID is settled. The tests search and open rows by these numbers.
     */
    private static final String UNPAID = "FV/2026/11/0101", PART_PAID = "FV/2026/09/0101", PAID = "FV/2025/07/0101";
    /**
     * After each test this rule waits for the app's server calls, evicts its connection pool,
     * clears the process state and resets the static snackbar queue, so nothing carries into the
     * next test.
     */
    @Rule
    public final Host host = new Host();
    /**
     * A fresh server per test, stopped in stopPortal(); tests change its data and transaction
     * statuses directly.
     */
    private PortalServer portal;
    /**
     * Set by invoices() once the content screen is on top; every later lookup of search field,
     * buttons and list goes through it.
     */
    private ContentActivity content;
    /**
     * Assigned inside the polling lambda in invoices() and again after a reload, because the
     * fragment's view can be replaced and an older reference would hold views no longer shown.
     */
    private RecyclerView list;

    /**
     * Points the app at this test's portal and marks the first configuration and the regulations
     * as done, so that launch() reaches the sign-in screen invoices() waits for. The theme is set
     * from the portal's own data.
     */
    @Before
    public void configuredInstall() throws Exception {
        portal = PortalServer.start(0);
        SignInContentTest.forgetProcess();
        App.saveUrlServer(portal.url());
        App.saveToSharedPreferences(App.FIRST_CONFIG_END, true, false, App.SETTINGS);
        App.saveToSharedPreferences(App.APP_REGULATIONS, true, false, App.SETTINGS);
        Theme.setServerTheme(new Gson().fromJson(portal.data().get("theme"), ThemeModel.class));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Signs in through the app with the stand-in configured for this payment type, then Invoices from the drawer. */
    private void invoices(String paymentType) throws Exception {
        // Changed in the portal's data before launch, so the configuration the app gets when it
        // signs in already carries this payment type.
        portal.data().getAsJsonObject("configuration").addProperty("paymenttype", paymentType);
        host.launch();
        SignInActivity screen = host.untilTop(SignInActivity.class, 10000);
        ((EditText) screen.findViewById(R.id.etLogin)).setText("jan.kowalski");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("Haslo123!");
        screen.findViewById(R.id.btnSignIn).performClick();
        content = host.untilTop(ContentActivity.class, 10000);
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pay_invoice, 0);
        // The list exists only once the Invoices fragment has inflated, and has rows only after
        // its first download arrives; both are polled together.
        host.until(() -> (list = content.findViewById(R.id.refreshable_recycler_view)) != null && count() > 0, 10000);
    }

    /**
     * A list without an adapter counts as empty, so the polling in until() can start before the
     * fragment binds its data.
     */
    private int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads every visible TextView of the top screen, so snackbars and screen text both match; it
     * allows 20 s because some messages follow a server round trip.
     */
    private void shows(String text) throws Exception {
        host.until(() -> Host.texts(host.top().getWindow().getDecorView()).contains(text), 20000);
    }

    /** The message shows and goes, so the next one is not queued behind it. */
    private void showsAlone(String text) throws Exception {
        shows(text);
        host.until(() -> !Host.texts(host.top().getWindow().getDecorView()).contains(text), 10000);
    }

    /**
     * Looks only at the latest dialog, so an older dialog still open cannot satisfy the wait.
     */
    private void dialogShows(String text) throws Exception {
        host.until(() -> ShadowDialog.getLatestDialog() != null && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text), 20000);
    }

    /** Searches the invoice by number and taps its row open. */
    private View open(String nd) throws Exception {
        ((EditText) content.findViewById(R.id.etSearch)).setText(nd);
        // Both the adapter count and the laid-out children must be 1, otherwise the first child
        // could still be the row of an earlier, unfiltered list.
        host.until(() -> count() == 1 && list.getChildCount() == 1 && Host.texts(list.getChildAt(0)).contains(nd), 5000);
        list.getChildAt(0).performClick();
        // The row counts as open only when its extended part is shown; the returned view is the
        // row the test then clicks buttons in.
        host.until(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.extendedItem).isShown(), 5000);
        return list.getChildAt(0);
    }

    /**
     * Confirms whichever AlertDialog was shown last; callers make sure the confirmation they
     * expect is that one.
     */
    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Back on the list once the refresh it makes on return has arrived. */
    private void backOnList() throws Exception {
        // Returning from a payment screen reloads the list, which hides it while loading, so the
        // wait goes on until it is shown again.
        host.untilTop(ContentActivity.class, 10000);
        host.until(() -> list.isShown(), 10000);
    }

    private WebView payForm(String nd, Class<? extends android.app.Activity> screen) throws Exception {
        open(nd).findViewById(R.id.groupPay).performClick();
        // The form arrives through loadData(), so the wait is for the shadow's last loaded data,
        // not for a URL.
        WebView web = host.untilTop(screen, 5000).findViewById(R.id.webView);
        host.until(() -> shadowOf(web).getLastLoadData() != null, 10000);
        return web;
    }

    /** The page the WebView makes of the loaded data: base64 is decoded, other data is read as a data: URL ('#' starts its fragment). */
    private static String page(WebView web) {
        ShadowWebView.LoadData loaded = shadowOf(web).getLastLoadData();
        if ("base64".equals(loaded.encoding)) return new String(Base64.decode(loaded.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // Only the part before the first '#' is decoded; for data "a#b" the page is "a". A number
        // such as "FV #0101/11/2026" survives whole only if the app base64-encodes the form or
        // escapes the '#'.
        return Uri.decode(loaded.data.split("#")[0]);
    }

    /** Plays the form's page: posts it to the gateway, then hands the app's WebViewClient the address the bank's page leads to. */
    private String bank(WebView web) throws Exception {
        String form = page(web);
        // Without DOTALL, '.' does not cross line breaks, so the form's action attribute must
        // stand before the orderid input on the same line. Group 1 is the post address and group 2
        // the order id.
        Matcher m = Pattern.compile("action=\"([^\"]+)\".*name=\"orderid\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(m.find());
        HttpURLConnection post = (HttpURLConnection) new URL(m.group(1)).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("orderid=" + m.group(2)).getBytes("UTF-8"));
        // The "\\A" delimiter makes Scanner return the whole reply in one token; its first href is
        // the address the bank's page would lead the WebView to.
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(back.find());
        // Feeding this address to the app's WebViewClient stands for the navigation a real WebView
        // would report. The returned order id lets tests compare it with the portal's transaction
        // id.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, back.group(1), false);
        return m.group(2);
    }

    /** Leaves a PBN form unpaid, so the invoice has a pending transaction on the refreshed list. */
    private String pendingPbn(String nd) throws Exception {
        // The form opens, which creates a transaction on the portal, and is left by Back without
        // paying, so its id is still pending when the list reloads.
        payForm(nd, PbnPaymentActivity.class);
        host.top().onBackPressed();
        backOnList();
        return portal.lastTransactionId();
    }

    @Test
    public void listShowsBalanceSortsSearchesRefreshesAndExpands() throws Exception {
        invoices("pbn");
        // The balance comes from the portal data loaded at sign-in and is polled because it
        // arrives after the list's rows.
        host.until(() -> ((TextView) content.findViewById(R.id.tvBalanceValue)).getText().toString().equals("332.63 PLN"), 10000);
        int all = count();
        // Of the portal's invoices, two are unpaid; the paid filter must then show all the rest,
        // checked as all - 2.
        content.findViewById(R.id.btnUnpaidInvoice).performClick();
        host.until(() -> count() == 2, 5000);
        content.findViewById(R.id.btnPaidInvoice).performClick();
        host.until(() -> count() == all - 2, 5000);
        ((EditText) content.findViewById(R.id.etSearch)).setText("2026/09");
        host.until(() -> count() == 1, 5000);
        // Changing the filter while a search is typed asks for confirmation; after yes() the
        // search field is emptied and the two unpaid invoices show again.
        content.findViewById(R.id.btnUnpaidInvoice).performClick();
        dialogShows("Zmiana sortowanie");
        yes();
        host.until(() -> count() == 2, 5000);
        assertEquals("", ((EditText) content.findViewById(R.id.etSearch)).getText().toString());

        SwipeRefreshLayout refresh = content.findViewById(R.id.refresh_layout);
        // The refresh listener is private in SwipeRefreshLayout and is read by reflection, so a
        // pull-to-refresh can be triggered without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The list is hidden within the onRefresh() call itself, before any reply is handled.
        assertTrue(!list.isShown());
        host.until(() -> list.isShown() && count() == 2, 10000);

        View row = open(PART_PAID);
        // The expanded row of the partly paid invoice shows 50.0 already paid and 170.3 still to
        // pay.
        assertEquals("50.0 PLN", ((TextView) row.findViewById(R.id.tvPayedValue)).getText().toString());
        assertEquals("170.3 PLN", ((TextView) row.findViewById(R.id.tvToPayValue)).getText().toString());
    }

    @Test
    public void pdfButtonSavesTheInvoiceInDownloadsAndNotifies() throws Exception {
        invoices("pbn");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The app's file goes to a Downloads row that the shadow resolver backs with this
        // in-memory stream, so the test can read the written bytes.
        shadowOf(content.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        open(PART_PAID).findViewById(R.id.groupPdf).performClick();
        NotificationManager notifications = content.getSystemService(NotificationManager.class);
        host.until(() -> shadowOf(notifications).size() == 1, 10000);
        // The file name is the invoice number with '/' replaced by '_': "FV/2026/09/0101" gives
        // "FV_2026_09_0101.pdf".
        assertEquals("FV_2026_09_0101.pdf", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ContentValues saved = shadowOf(content.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_DOWNLOADS, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        String pdf = file.toString("ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Faktura " + PART_PAID));
    }

    @Test
    public void pdfOnAFullDiskIsReportedAndItsFileClosed() throws Exception {
        invoices("pbn");
        boolean[] closed = {false};
        // Every write fails as on a full disk, and close() only records that it was called, so the
        // test sees both the error message and the closed stream.
        shadowOf(content.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        open(PART_PAID).findViewById(R.id.groupPdf).performClick();
        shows(ErrorsCode.ErrGetPdfInvoice.getName());
        assertTrue(closed[0]);
    }

    @Test
    public void pbnPaymentRejectedThenPaidReturnsToTheList() throws Exception {
        invoices("pbn");
        WebView web = payForm(UNPAID, PbnPaymentActivity.class);
        // The transaction is rejected before the bank page is played, so the app ends on its hold
        // message; the second attempt is marked paid first and ends in success.
        portal.setStatus(portal.lastTransactionId(), PortalServer.REJECT);
        bank(web);
        shows(content.getString(R.string.hold_transaction));
        host.top().findViewById(R.id.btnReturn).performClick();
        backOnList();

        web = payForm(UNPAID, PbnPaymentActivity.class);
        portal.markPaid(portal.lastTransactionId());
        bank(web);
        shows(content.getString(R.string.success_transaction));
        // Lets 7 s of main-thread time pass so work posted with a delay on the result screen runs
        // before the wait for the list.
        host.step(7000);
        backOnList();
        // After a successful PBN payment the refreshed list shows the invoice awaiting approval.
        shows("Oczekuje na zatwierdzenie");
    }

    @Test
    public void pendingPbnTransactionContinuesOrIsRefusedWhilePaid() throws Exception {
        invoices("pbn");
        String tx = pendingPbn(UNPAID);
        // The new form carries the pending transaction's order id: stripping every non-digit from
        // it must give the portal's id. As that transaction is still unpaid, the app reports a
        // transaction error.
        assertEquals(tx, bank(payForm(UNPAID, PbnPaymentActivity.class)).replaceAll("\\D", ""));
        shows(content.getString(R.string.error_transaction));
        host.step(7000);
        backOnList();

        portal.markPaid(tx);
        // Once the pending transaction is paid, the pay button is refused with a dialog instead of
        // opening a form.
        open(UNPAID).findViewById(R.id.groupPay).performClick();
        dialogShows("Brak możliwośći zapłaty ponieważ wybrana faktura jest już w trakcie opłacania.");
    }

    @Test
    public void bmPaymentShowsItsResultAndTheListPollsUntilPaid() throws Exception {
        invoices("bm");
        WebView web = payForm(UNPAID, BmPaymentActivity.class);
        // The BM result is read before the portal marks it paid, so the screen shows failure.
        // After returning, the list keeps polling, and marking the transaction paid later makes it
        // report the new status.
        String tx = bank(web).replaceAll("\\D", "");
        shows(EnumResultTransaction.failureTransaction.getText());
        host.top().findViewById(R.id.btnReturn).performClick();
        backOnList();
        host.step(7000);
        portal.markPaid(tx);
        shows("Zaaktualizowano nowy status transakcji dla ostatniej płatności.");
        shows("Oczekuje na zatwierdzenie");
    }

    @Test
    public void formsWithAHashShowWholeAndPbnReadsAReturnWithTheActionFirst() throws Exception {
        String nd = "FV #0101/11/2026";
        // The unpaid invoice is renamed in the portal's data before sign-in, so its number with
        // '#' reaches the list, the search and both forms.
        for (JsonElement invoice : portal.data().getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonArray("invoices")) {
            if (invoice.getAsJsonObject().get("nd").getAsString().equals(UNPAID)) invoice.getAsJsonObject().addProperty("nd", nd);
        }
        invoices("bm");
        assertTrue(page(payForm(nd, BmPaymentActivity.class)).contains("Płatność za " + nd + ", transakcja"));
        host.top().onBackPressed();
        backOnList();
        // The payment type is switched in the session's preferences without signing in again, so
        // the same row now opens the PBN form.
        App.getDataFromSharedPreferences(App.SESSION).edit().putString(content.getString(R.string.paymenttype_key), "pbn").commit();
        WebView web = payForm(nd, PbnPaymentActivity.class);
        assertTrue(page(web).contains("Płatność za " + nd + ", transakcja"));
        portal.markPaid(portal.lastTransactionId());
        // A return address whose query starts with action=end is given to the WebViewClient
        // directly, checking that the app still finds the end marker and the id in it.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, portal.url() + "gateway?action=end&end=1&id=" + portal.lastTransactionId(), false);
        shows(content.getString(R.string.success_transaction));
    }

    @Test
    public void bmPaymentFormUnreachableEndsTheWait() throws Exception {
        invoices("bm");
        View row = open(UNPAID);
        // The server address is changed only after the row is open, so the list still loaded and
        // only the payment screen's own request fails.
        App.USER_SERVER_URL = "http://127.0.0.1:9/";
        row.findViewById(R.id.groupPay).performClick();
        host.untilTop(BmPaymentActivity.class, 5000);
        dialogShows("Walidacja aktualnych transakcji jest w chwili obecnej niedostępna. Proszę sprawdzić czy wybrana faktura nie została lub nie jest w trakcie opłacania");
    }

    @Test
    public void cancelOfAPendingPbnTransaction() throws Exception {
        invoices("pbn");
        String tx = pendingPbn(UNPAID);
        // The cancel button of the opened row is kept and clicked three times, each after the
        // portal has set a different status for the pending transaction.
        View cancel = open(UNPAID).findViewById(R.id.groupCancelPay);
        portal.markPaid(tx);
        cancel.performClick();
        yes();
        // A paid transaction cannot be cancelled, a rejected one counts as not existing or already
        // cancelled, and only a started one is cancelled.
        showsAlone("Błąd podczas anulowania transakcji");
        portal.setStatus(tx, PortalServer.REJECT);
        cancel.performClick();
        yes();
        showsAlone("Podana transakcja nie istnieje lub już została anulowana");
        portal.setStatus(tx, PortalServer.STARTED);
        cancel.performClick();
        yes();
        shows("Transakcja została anulowana");
        // A successful cancel leaves the portal's first transaction with status REJECT.
        assertEquals(PortalServer.REJECT, portal.data().getAsJsonArray("transactions").get(0).getAsJsonObject().get("status").getAsInt());
    }

    /** A search typed while the screen's first list still loads is applied to that list. */
    @Test
    public void searchTypedWhileTheFirstListLoads() throws Exception {
        invoices("pbn");
        ((NavigationView) content.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pay_invoice, 0);
        content.getSupportFragmentManager().executePendingTransactions();
        ((EditText) content.findViewById(R.id.etSearch)).setText(UNPAID);
        // Taken again after the replacement, because the earlier list belongs to the removed
        // fragment.
        list = content.findViewById(R.id.refreshable_recycler_view);
        host.until(() -> count() == 1 && list.getChildCount() == 1 && Host.texts(list.getChildAt(0)).contains(UNPAID), 10000);
    }

    /** A row shown after the one with a pending PBN transaction, in the same row view, has no cancel button. */
    @Test
    public void cancelButtonOnlyOnTheRowWithAPendingTransaction() throws Exception {
        invoices("pbn");
        pendingPbn(UNPAID);
        // The paid invoice's row is opened first, so the search for it afterwards can show it in a
        // row view that earlier displayed the pending invoice.
        open(PAID);
        assertEquals(View.VISIBLE, open(UNPAID).findViewById(R.id.groupCancelPay).getVisibility());
        ((EditText) content.findViewById(R.id.etSearch)).setText(PAID);
        host.until(() -> count() == 1 && list.getChildCount() == 1 && Host.texts(list.getChildAt(0)).contains(PAID), 5000);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.groupCancelPay).getVisibility());
    }

    @Test
    public void payButtonFollowsThePaymentSettings() throws Exception {
        // An unknown payment type makes the pay button show the unavailability message instead of
        // opening any screen.
        invoices("xyz");
        View row = open(UNPAID);
        row.findViewById(R.id.groupPay).performClick();
        shows("Płatności są niedostępne. Proszę skontaktować się z dostawcą usług.");

        App.getDataFromSharedPreferences(App.SESSION).edit().putString(content.getString(R.string.paymenttype_key), "p24").commit();
        row.findViewById(R.id.groupPay).performClick();
        // The started P24 intent is read straight from the shadow without stepping the host, so
        // the test checks the extras the row sends: amount, invoice number and its id.
        Intent p24 = shadowOf(content).getNextStartedActivity();
        assertEquals(P24PaymentActivity.class.getName(), p24.getComponent().getClassName());
        assertEquals("162.33", p24.getStringExtra("PAY_VALUE"));
        assertEquals(UNPAID, p24.getStringExtra("NO_VALUE"));
        assertEquals("1001-9", p24.getStringExtra("ID_RECLIST"));

        App.getDataFromSharedPreferences(App.SESSION).edit().putBoolean(content.getString(R.string.payment_key), false).commit();
        // Rebinding the rows makes them read the payment setting again; the row stays open but its
        // pay group turns INVISIBLE.
        list.getAdapter().notifyDataSetChanged();
        host.step(100);
        assertTrue(list.getChildAt(0).findViewById(R.id.extendedItem).isShown());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.groupPay).getVisibility());
    }
}
