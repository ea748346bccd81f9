/*
 * Receives login and password values from page script through @JavascriptInterface methods and
 * remembers which kind of value came last. When the credentials action setting is 1, it passes
 * that value to a JsCallback for saving. Each setter stores its value, sets the mode and calls
 * onFormSubmit, and fillFields then picks the matching save call. promptForFullPassword forwards
 * to the callback's password prompt under the same setting.
 */
package pl.welrilin.p24lib.webform;

import android.content.Context;
import android.webkit.JavascriptInterface;

import pl.welrilin.p24lib.bank.BankWebInterface;
import pl.welrilin.p24lib.bank.JsCallback;
import pl.welrilin.p24lib.support.Logger;
import pl.welrilin.p24lib.support.NetworkUtils;

public class JsBridge {

    private final static String LOG_TAG = "b";

    private Context context;
    private String login = null;
    private String password = null;
    private JsCallback listener;
    private FillMode mode;
    private BankWebInterface webInterface;

    public JsBridge(Context context, BankWebInterface webInterface) {
        this.context = context;
        this.webInterface = webInterface;
    }

    private void fillFields() {
        // Without a listener nothing is saved. Values persist across calls, but only the field
        // named by the last mode is sent; after setLogin only the login goes out, even if a
        // password was set earlier.
        if (listener != null) {
            switch (mode) {
                case CREDENTIALS:
                    listener.saveCredentials(webInterface.getBankId(), login, password);
                    break;
                case LOGIN:
                    listener.saveLogin(webInterface.getBankId(), login);
                    break;
                case PASSWORD:
                    listener.savePassword(webInterface.getBankId(), password);
                    break;
            }
        }
    }

    public void onFormSubmit() {
        Logger.logDebug(LOG_TAG, "onFormSubmit()");

        // 1 - użytkownik zgodził się na zapamiętywanie danych logowania
        if (NetworkUtils.getCredentialsAction(context) == 1) {
            fillFields();
        }
    }

    public void setListener(JsCallback listener) {
        this.listener = listener;
    }

    /**
     * These methods are called from the WebView's JavaScript bridge thread, not the main thread.
     */
    @JavascriptInterface
    public void promptForFullPassword(){
        // Needs setListener to have been called, since listener is used without a null check.
        if (NetworkUtils.getCredentialsAction(context) == 1) {
            Logger.logDebug(LOG_TAG, "promptForFullPassword called");
            listener.promptPassword(webInterface);
        }
    }

    @JavascriptInterface
    public void setCredentials(String loginParam, String passwordParam) {
        login = loginParam;
        password = passwordParam;
        mode = FillMode.CREDENTIALS;
        // The logged password is masked one character at a time, so "abc" becomes "***".
        Logger.logDebug(LOG_TAG, String.format("setCredentials: '%s' '%s'", loginParam, passwordParam.replaceAll("(.)", "*")));
        onFormSubmit();
    }

    @JavascriptInterface
    public void setLogin(String value) {
        this.login = value;
        mode = FillMode.LOGIN;
        onFormSubmit();
    }

    @JavascriptInterface
    public void setPassword(String value) {
        this.password = value;
        mode = FillMode.PASSWORD;
        onFormSubmit();
    }

    /**
     * Records which setter ran last, and fillFields uses it to choose the save call.
     */
    private static enum FillMode {CREDENTIALS, LOGIN, PASSWORD}

}
