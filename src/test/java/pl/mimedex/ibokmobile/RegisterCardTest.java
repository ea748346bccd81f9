/*
 * Exercises the card registration activity of p24lib against a local GatewayServer: a card page is
 * registered on the server, the activity is started on it with card data, and the test fires the
 * WebView's page events by hand. The first test checks that a finished card page injects a script
 * filling the form. It then posts the form itself and feeds the redirect target back as the next
 * finished page. The second test checks that back press asks for confirmation and cancels.
 */
package pl.mimedex.ibokmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import pl.welrilin.p24lib.card.CardData;
import pl.welrilin.p24lib.card.RegisterCardActivity;
import pl.welrilin.p24lib.card.RegisterCardParams;
import pl.welrilin.p24lib.util.P24Keys;
import stubs.gateway.GatewayServer;

/** J29: card registration from its start intent on the gateway stand-in's card page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardTest {

    @Rule
    public final Host host = new Host();
    private GatewayServer gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayServer.start(0);
        // Set before open(), so the property is in place when the activity starts.
        System.setProperty("p24lib.gateway", gateway.url());
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private RegisterCardActivity open() throws Exception {
        // registerCard takes the return URL and yields the page id; the page lives under /card/ on
        // the gateway.
        String page = gateway.url() + "/card/" + gateway.registerCard(P24Keys.URL_RETURN.toString());
        return (RegisterCardActivity) host.start(RegisterCardActivity.getStartIntent(RuntimeEnvironment.getApplication(),
                new RegisterCardParams(page, new CardData("4111111111111111", 12, 2030, "123"))));
    }

    @Test
    public void cardPageIsFilledAndItsEndIsReturned() throws Exception {
        RegisterCardActivity card = open();
        WebView web = card.getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView renders nothing, so onPageFinished is called by hand; the activity
        // answers by loading a javascript: URL, which becomes the last loaded URL.
        web.getWebViewClient().onPageFinished(web, page);
        String script = shadowOf(web).getLastLoadedUrl();
        // The script must carry the card number and CVV as quoted strings, select month 12 by
        // index and set the year value to 2030.
        assertTrue(script, script.startsWith("javascript:") && script.contains("\"4111111111111111\"") && script.contains("selectedIndex = 12")
                && script.contains("value = 2030") && script.contains("\"123\""));

        // The script is never run, so the form post is sent straight to the page; with redirects
        // off, the Location header names the page where the browser would end up.
        HttpURLConnection submit = (HttpURLConnection) new URL(page).openConnection();
        submit.setInstanceFollowRedirects(false);
        submit.setDoOutput(true);
        submit.getOutputStream().write("cardNumber=4111111111111111&cardMM=12&cardYY=2030&cardCVV=123".getBytes("UTF-8"));
        // Reading a header sends the request and returns the redirect target.
        String end = submit.getHeaderField("Location");
        // The target is pushed into history and reported as finished, and this makes the activity
        // finish with RESULT_OK and result "success".
        shadowOf(web).pushEntryToHistory(end);
        web.getWebViewClient().onPageFinished(web, end);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals("success", shadowOf(card).getResultIntent().getSerializableExtra("result"));
    }

    @Test
    public void backCancelsAfterConfirmation() throws Exception {
        RegisterCardActivity card = open();
        // Back first shows a confirmation dialog instead of leaving.
        card.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Przerwanie rejestracji karty", shadowOf(dialog).getTitle().toString());
        // Confirming finishes the activity with RESULT_CANCELED.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step(100);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
    }
}
