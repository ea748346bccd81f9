package pl.welrilin.p24lib.bank;

import android.webkit.WebView;

import pl.welrilin.p24lib.sms.AutoFillListener;

/**
 * Obsługa strony banku; metody domyślne podają nazwy, których używają webform/ i sms/.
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

    default void attach(WebView webView) {
        setWebView(webView);
    }

    default void setListener(JsCallback callback) {
        setJsCallback(callback);
    }

    default void prepareScripts() {
        injectScripts();
    }

    default void prepareStyles() {
        exposeInterface();
    }

    default void fillCredentials(String login, String password) {
        writeCredentials(login, password);
    }

    default AutoFillListener getAutoFillListener() {
        return getAutoFill();
    }
}
