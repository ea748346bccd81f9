/*
 * Checks the payment SDK's bank-page handling inside TransferActivity against the local gateway
 * server. Before each test, a transaction token is registered, TransferActivity is started for it,
 * and the test waits until its WebView has loaded a page. visit then fakes a finished bank-page
 * load and returns the URLs the WebView was asked to load, as recorded by the RecordingWebView
 * shadow. Script injections are recognised as javascript: URLs containing a marker, and the SDK's
 * questions are read from the latest dialog.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.welrilin.p24lib.bank.BankConfigStore;
import pl.welrilin.p24lib.bank.BankWebHandler;
import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.transfer.request.TrnRequestParams;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.webform.JsBridge;
import stubs.gateway.GatewayServer;

/** J28: the SDK's bank layer on the gateway stand-in's bank page, inside TransferActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BankPageTest.RecordingWebView.class)
public class BankPageTest {

    /** Keeps every URL the WebView was asked to load (pages and javascript: injections). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per WebView shadow. visit clears it before each simulated page, so it only
         * holds loads caused by that page and what follows.
         */
        final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling the base keeps ShadowWebView's own last-loaded-URL tracking, which the setup
            // and the rotation test wait on.
            super.loadUrl(url);
        }
    }

    @Rule
    public final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayServer gateway;
    private WebView web;
    private String bankPage;

    @Before
    public void openPayment() throws Exception {
        gateway = GatewayServer.start(0);
        System.setProperty("p24lib.gateway", gateway.url());
        // Telephony is declared before the activity starts. The SMS test expects the permission
        // question to be showing already after this setup, without a visit.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        String token = gateway.register(2550, P24Keys.URL_RETURN.toString());
        TransferActivity transfer = (TransferActivity) host.start(TransferActivity.getIntentForTrnRequest(app, TrnRequestParams.create(token)));
        // Setup is ready only once the WebView has loaded something, within 10000.
        host.until(() -> shadowOf(transfer.getWebView()).getLastLoadedUrl() != null, 10000);
        web = transfer.getWebView();
        // This URL falls under the demobank prefix. pageOutsideTheBanksPrefixGetsNothing uses
        // innybank, which does not.
        bankPage = gateway.url() + "/bank/demobank/?token=" + token;
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /**
     * Pushes page into the shadow history so the WebView reports it as current, then calls the
     * client's onPageFinished directly, as a real load would. It steps the host so posted work
     * runs. The returned list is live, so loads made later in the test still land in it.
     */
    private List<String> visit(String page) throws Exception {
        List<String> loaded = ((RecordingWebView) shadowOf(web)).loaded;
        loaded.clear();
        shadowOf(web).pushEntryToHistory(page);
        web.getWebViewClient().onPageFinished(web, page);
        host.step(100);
        return loaded;
    }

    /**
     * Only javascript: URLs count, so a plain page load whose address happens to contain the
     * marker is not mistaken for an injection.
     */
    private static boolean any(List<String> loaded, String part) {
        for (String url : loaded) if (url.startsWith("javascript:") && url.contains(part)) return true;
        return false;
    }

    /**
     * Fails unless the latest dialog's title matches exactly. The cast assumes the platform
     * AlertDialog class.
     */
    private AlertDialog dialog(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void bankPageGetsItsScriptsAndTheBridge() throws Exception {
        List<String> loaded = visit(bankPage);
        // Both the SMS-password setter and the login-field script must have been injected.
        assertTrue(loaded.toString(), any(loaded, "function p24SetSmsPassword") && any(loaded, "p24LoginField"));
        assertTrue(loaded.toString(), any(loaded, "P24Bank_demobank"));
        // The bridge is registered under the bank-specific name, not a shared one.
        assertTrue(shadowOf(web).getJavascriptInterface("P24Bank_demobank") instanceof JsBridge);
    }

    @Test
    public void pageOutsideTheBanksPrefixGetsNothing() throws Exception {
        assertFalse(any(visit(gateway.url() + "/bank/innybank/?token=x"), "p24"));
    }

    @Test
    public void smsCodeIsFilledInAfterThePermissionQuestion() throws Exception {
        AlertDialog question = dialog("Hasła z SMS");
        assertEquals("Zezwolić na odczyt SMS, aby hasła z banku były wklejane automatycznie?", shadowOf(question).getMessage().toString());
        // A positive answer must lead the top activity to request RECEIVE_SMS.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(100);
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
        // The grant happens outside the request callback, so the activity is paused and resumed
        // before the page is visited again.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        host.pauseAndResume();
        List<String> loaded = visit(bankPage);

        // Delivers one PDU under "pdus" in the SMS_RECEIVED broadcast. The digits 482913 in its
        // text must reach p24SetSmsPassword, and a toast must confirm it.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu("Bank Demo: kod 482913 do płatności")}));
        host.step(100);
        assertTrue(loaded.toString(), any(loaded, "p24SetSmsPassword('482913')"));
        assertEquals("Wklejono hasło z SMS", ShadowToast.getTextOfLatestToast());
    }

    /** A stored login with an apostrophe and a password with a quote and a backslash reach the page's script as they are. */
    @Test
    public void credentialsWithQuotesAreWrittenAsTheyAre() throws Exception {
        List<String> loaded = visit(bankPage);
        // Expected escaping: the apostrophe stays as is inside double-quoted arguments, while the
        // quote and the backslash each get one backslash. So the password Ha"slo\1 becomes
        // "Ha\"slo\\1" in the script.
        new BankWebHandler(app, web, BankConfigStore.getInstance().getBankConfig("demobank")).writeCredentials("jan.o'kowalski", "Ha\"slo\\1");
        host.step(100);
        assertTrue(loaded.toString(), any(loaded, "p24WriteCredentials(\"jan.o'kowalski\",\"Ha\\\"slo\\\\1\")"));
    }

    /** The screen turns while the bank setup is still waiting to run. */
    @Test
    public void screenTurnedDuringTheBankSetupOpensThePayment() throws Exception {
        List<Runnable> setups = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the setup is still pending when the screen
        // is recreated. Running the captured tasks afterwards must still give the recreated
        // activity a loaded page.
        ShadowPausedAsyncTask.overrideExecutor(setups::add);
        ActivityController<TransferActivity> screen = Robolectric.buildActivity(TransferActivity.class, TransferActivity.getIntentForTrnRequest(app,
                TrnRequestParams.create(gateway.register(2550, P24Keys.URL_RETURN.toString())))).setup();
        screen.recreate();
        for (Runnable setup : setups) setup.run();
        host.until(() -> shadowOf(screen.get().getWebView()).getLastLoadedUrl() != null, 10000);
    }

    @Test
    public void bankPageAsksOnceWhetherToSaveCredentials() throws Exception {
        visit(bankPage);
        AlertDialog prompt = dialog("Zapamiętywanie danych logowania");
        assertEquals("Czy zapamiętywać dane logowania do banku na tym urządzeniu?", shadowOf(prompt).getMessage().toString());
        // After the neutral answer, a second visit must not raise a new dialog: the latest dialog
        // is still the same prompt object.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.step(100);
        visit(bankPage);
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    /** An SMS-DELIVER PDU from 1234, UCS-2 text. */
    private static byte[] pdu(String text) throws Exception {
        // The body is the text in UTF-16BE, and the last header byte carries its length in bytes.
        // For example, the 34-character message in the SMS test gives 68.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x21, 0x43, 0, 8, 0x62, 0x11, 0x21, 0x21, 0x43, 0, 0, (byte) body.length});
        pdu.write(body);
        return pdu.toByteArray();
    }
}
