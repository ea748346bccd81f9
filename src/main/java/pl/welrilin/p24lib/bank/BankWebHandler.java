/*
 * Drives one bank's page inside a WebView. It copies the bank's id and URL prefixes from a
 * BankConfig, injects the shared and bank-specific scripts plus optional CSS, exposes a JavaScript
 * interface name, and pushes SMS codes or saved credentials into the page. Every page change posts
 * a Runnable that loads a URL built from a P24Keys format template. These changes therefore run on
 * the WebView's thread in the order they were posted. The JsBridge exists only when credential
 * saving is enabled. The autofill helper exists only when both a password regex and an SMS formula
 * are configured; otherwise its getter returns null.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.json.JSONObject;

import pl.welrilin.p24lib.tools.NetworkUtils;
import pl.welrilin.p24lib.settings.SdkSettings;
import pl.welrilin.p24lib.sms.AutoFillHelper;
import pl.welrilin.p24lib.sms.AutoFillListener;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.webform.JsBridge;

/**
 * Wstrzykuje skrypty i style banku do WebView.
 */
public class BankWebHandler implements WebViewController, BankWebInterface {
    protected String defaultTag = "a";
    protected transient WebView webView;
    protected transient Context context;
    protected transient AutoFillListener autoFill;
    protected transient JsBridge bridge;

    protected String configId;
    protected String bankParam1;
    protected String urlPrefix;
    protected String altUrlPrefix;
    protected boolean smsEnabled;
    protected boolean joinScripts;
    protected static final String commonJsFileName = P24Keys.COMMON_JS_FILE_NAME.toString();
    protected String interfaceName;
    protected String bankParam2Alt;


    public BankWebHandler(Context context, WebView wv, BankConfig config) {
        this.context = context;
        this.webView = wv;
        this.configId = config.getBankId();
        this.bankParam1 = config.getParam1();
        this.urlPrefix = config.getUrlPrefix();
        this.altUrlPrefix = config.getAltUrlPrefix();
        this.bankParam2Alt = config.getUrlPrefix();
        // The SMS flag is taken from the config's isFlag7 value.
        this.smsEnabled = config.isFlag7();
        this.joinScripts = config.isJoinScripts();

        // The name is unique per bank because it appends the bank id. BankWebRegistry registers
        // the bridge under this name.
        this.interfaceName = P24Keys.JS_INTERFACE_PREFIX + this.configId;

        if (SdkSettings.isCredentialsSavingEnabled())
            this.bridge = new JsBridge(context, this);
        if (config.getPasswordRegex() != null && config.getSmsFormula() != null)
            this.autoFill = new AutoFillHelper(context, this, config);

    }

    private void injectJs(final String content, final boolean insert) {
        // Only null content is skipped; empty content is still injected.
        if (content == null)
            return;
        // Posting runs loadUrl on the WebView's thread, in posting order.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // insert chooses between two templates. The joined-script path uses the second
                // one.
                String js = insert ?
                        String.format(P24Keys.INSERT_JS_CONTENT_FORMAT_JS.toString(), content)
                        :
                        String.format(P24Keys.INSERT_JS_CONTENT_FORMAT_JS_2.toString(), content);

                webView.loadUrl(
                        js
                );
            }
        });
    }

    private void injectCss(final String content) {
        // Unlike scripts, empty CSS is skipped as well.
        if (content == null || content.equals(""))
            return;
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(
                        String.format(P24Keys.INSERT_CSS_CONTENT_FORMAT_JS.toString(), content)
                );
            }
        });

    }

    private void injectConfigScripts() {

        String common = BankConfigStore.getInstance().getJsContent(commonJsFileName);
        String bankJs = BankConfigStore.getInstance().getJsContent(configId);
        // In joined mode, the common and bank scripts go out in one call, separated by a space.
        // Otherwise they go out as two posts, with the common script first.
        if (joinScripts)
            injectJs(common + " " + bankJs,
                    false
            );
        else {
            injectJs(common, true);
            injectJs(bankJs, true);
        }
    }

    private void injectNetworkCss() {
        // CSS is added only when injection is enabled and the active connection is mobile data.
        // Over any other connection type, nothing is injected.
        if (SdkSettings.isCssInjectionEnabled() && NetworkUtils.getConnectionType(context) == ConnectivityManager.TYPE_MOBILE) {
            String css = BankConfigStore.getInstance().getCssContent(configId);
            injectCss(css);
        }
    }

    private void exposeJsInterface() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format(P24Keys.SET_INTERFACE_NAME_FORMAT_JS.toString(), interfaceName));
            }
        });
    }



    @Override
    public String getUrlPrefix() {
        return urlPrefix;
    }

    @Override
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void setSmsPassword(final String sms) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(
                        String.format(P24Keys.SET_SMS_PASS_FORMAT_JS.toString(), sms)
                );
            }
        });
    }

    @Override
    public void writeCredentials(String user, String pass) {
        // Does nothing when credential saving is disabled.
        if (SdkSettings.isCredentialsSavingEnabled()) {
            // Nulls become empty strings, so the page receives "" rather than the text null.
            if (user == null) user = "";
            if (pass == null) pass = "";
            final String finalUser = user;
            final String finalPass = pass;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(
                            String.format(P24Keys.WRITE_CREDENTIALS_FORMAT_JS.toString(), JSONObject.quote(finalUser), JSONObject.quote(finalPass))
                    );
                }
            });


        }
    }

    @Override
    public void setJsCallback(JsCallback callback) {
        // Without a bridge, the callback is dropped.
        if (bridge != null)
            bridge.setListener(callback);
    }

    @Override
    public String getAltUrlPrefix() {
        return altUrlPrefix;
    }

    @Override
    public String getBankId() {
        return configId;
    }

    @Override
    public void injectScripts() {
        // Scripts are posted before CSS, so the CSS lands after both scripts.
        injectConfigScripts();
        injectNetworkCss();
    }

    @Override
    public void exposeInterface() {
        exposeJsInterface();
    }

    @Override
    public Object getJsInterface() {
        return bridge;
    }

    @Override
    public String getInterfaceName() {
        return interfaceName;
    }

    @Override
    public AutoFillListener getAutoFill() {
        return autoFill;
    }
}
