/*
 * Shows a single WebView as the whole content of the activity and loads pages into it. setupBanks
 * installs a BankWebView; otherwise getWebView creates a plain BaseWebView on first use. Each
 * start call loads into whichever view exists at that moment, and a later setupBanks replaces that
 * view. finishWithResult ends with RESULT_OK and a Serializable extra, while cancelling from the
 * back dialog finishes with no result set, which the caller receives as RESULT_CANCELED.
 */
package pl.welrilin.p24lib.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

import pl.welrilin.p24lib.bank.ConfigId;
import pl.welrilin.p24lib.config.banks.BanksSetupCallback;
import pl.welrilin.p24lib.pinning.PinInitializer;
import pl.welrilin.p24lib.settings.SdkConfig;
import pl.welrilin.p24lib.support.Dialogs;
import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.web.BaseWebView;
import pl.welrilin.p24lib.web.BaseWebViewClient;
import pl.welrilin.p24lib.web.PageLoadListener;
import pl.welrilin.p24lib.webform.BankWebView;

/**
 * Aktywność z WebView płatności; wynik wraca w extra EXTRA_RESULT.
 */
public class P24BaseActivity extends AppCompatActivity {

    protected static final String EXTRA_RESULT = "result";

    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked once per creation, so the flag must be set in SdkConfig before the activity
        // starts.
        if (SdkConfig.isCertificatePinningEnabled()) {
            PinInitializer.installPins();
        }
    }

    protected void setupBanks(BanksSetupCallback callback, ConfigId configId) {
        // Replaces any view getWebView created earlier, together with that view's client.
        webView = new BankWebView(this, callback, configId);
        setContentView(webView);
    }

    public BaseWebView getWebView() {
        if (webView == null) {
            webView = new BaseWebView(this);
            setContentView(webView);
        }
        return webView;
    }

    protected void start(String url, PageLoadListener listener) {
        prepare(null, listener).loadUrl(url);
    }

    protected void start(String url, byte[] postData, PageLoadListener listener) {
        // postUrl sends postData as the body of a POST request to the URL.
        prepare(null, listener).postUrl(url, postData);
    }

    protected void start(String url, BaseWebViewClient client, PageLoadListener listener) {
        prepare(client, listener).loadUrl(url);
    }

    /**
     * Bez podanego klienta zostaje klient już ustawiony (np. formularzy banków) albo nowy bazowy.
     */
    private WebView prepare(BaseWebViewClient client, PageLoadListener listener) {
        WebView view = getWebView();
        if (client == null) {
            // Reusing the attached client keeps its page handling; a new BaseWebViewClient is made
            // only when the view has no client of that type.
            client = view.getWebViewClient() instanceof BaseWebViewClient
                    ? (BaseWebViewClient) view.getWebViewClient() : new BaseWebViewClient(this, view);
        }
        client.setPageLoadListener(listener);
        view.setWebViewClient(client);
        return view;
    }

    public void finishWithResult(Serializable result) {
        // RESULT_OK with the value under EXTRA_RESULT; RegisterCardWebClient passes the return
        // URL's status text here.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    protected boolean canGoBack() {
        // False before any view exists, so a back press then goes straight to the cancel dialog.
        return webView != null && webView.canGoBack();
    }

    protected void goBack() {
        // onBackPressed calls this only after canGoBack returned true, which guarantees a view.
        webView.goBack();
    }

    protected String getCancelTransactionDialogTitle() {
        return Strings.confirmCancelTitle;
    }

    /**
     * Czy przycisk wstecz wraca najpierw do poprzedniej strony (listy banków).
     */
    protected boolean shouldGoToBankList() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With the default shouldGoToBankList nothing steps back, and every back press asks
        // whether to cancel.
        if (shouldGoToBankList() && canGoBack()) {
            goBack();
            return;
        }
        Dialogs.showConfirmDialog(this, Strings.confirmCancelMessage, getCancelTransactionDialogTitle(),
                Strings.confirmCancelPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish without setResult leaves the caller with RESULT_CANCELED.
                        finish();
                    }
                }, Strings.confirmCancelNegative, null);
    }
}
