/*
 * Contract for a bank page handler: it gives the URL prefixes and bank id it matches, a JavaScript
 * interface with its name, and takes a WebView, a callback and credentials.
 */
package pl.welrilin.p24lib.bank;

import android.webkit.WebView;

import pl.welrilin.p24lib.sms.AutoFillListener;

/**
 * Obsługa strony banku.
 */
public interface BankWebInterface {
    String getUrlPrefix();

    String getAltUrlPrefix();

    String getBankId();

    Object getJsInterface();

    String getInterfaceName();

    void setWebView(WebView webView);

    void setJsCallback(JsCallback callback);

    void injectScripts();

    void exposeInterface();

    void writeCredentials(String user, String pass);

    AutoFillListener getAutoFill();
}
