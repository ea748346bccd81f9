/*
 * Handles each finished page load by finding the bank handler for its URL and wiring it up:
 * FormFiller callbacks, script injection, saved credentials written into the form, and the
 * handler's SMS auto-fill listener. On a page with no handler it detaches the SMS listener and
 * forgets the current form. SMS permission handling starts when the client is created. The offer
 * to remember credentials appears once per form while that choice is unset. On payment-domain
 * pages the client keeps asking the page script to report loaded forms until that report arrives.
 */
package pl.welrilin.p24lib.webform;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import pl.welrilin.p24lib.bank.BankWebInterface;
import pl.welrilin.p24lib.bank.BankWebRegistry;
import pl.welrilin.p24lib.sms.SmsPermissionHelper;
import pl.welrilin.p24lib.settings.SdkSettings;
import pl.welrilin.p24lib.support.Dialogs;
import pl.welrilin.p24lib.support.NetworkUtils;
import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.util.P24Keys;
import pl.welrilin.p24lib.web.BaseWebViewClient;

public class FormWebViewClient extends BaseWebViewClient {

    private final BankWebRegistry formDetector;
    private BankWebInterface currentForm;
    /**
     * The handler the save-credentials question was already shown for; it is cleared when the
     * handler changes or no handler matches.
     */
    private BankWebInterface promptedForm;
    private FormFiller fieldFiller;
    private SmsPermissionHelper smsPermission;
    private boolean jsLoaded;

    FormWebViewClient(Activity activity, WebView browser) {
        super(activity, browser);
        formDetector = BankWebRegistry.create(browser, activity);
        fieldFiller = new FormFiller(context);
        smsPermission = new SmsPermissionHelper();
        smsPermission.checkAndStart(activity);
    }

    private void handlePage(WebView mWebView, String url) {
        // With no feature enabled nothing is wired, and the options menu is not invalidated
        // either.
        if (!SdkSettings.isAnyFeatureEnabled()) {
            return;
        }
        BankWebInterface handler = formDetector.findHandler(url);
        if (handler != null) {
            // A reload of the same handler keeps promptedForm, so the question is not asked again.
            if(handler != currentForm){
                promptedForm = null;
            }
            currentForm = handler;
            // The web view and callback are set before scripts are injected and the interface is
            // exposed.
            currentForm.setWebView(mWebView);
            currentForm.setJsCallback(fieldFiller);
            currentForm.injectScripts();
            currentForm.exposeInterface();
            if (SdkSettings.isCredentialsSavingEnabled()) {
                ConfigId config = BankConfigStore.loadBankConfig(currentForm.getBankId(), context);
                // With no stored entry the form fields are left as the page has them.
                if (null != config) {
                    currentForm.writeCredentials(config.login, config.password);
                }
            }

            // Incoming SMS now go to this handler's auto-fill; pages with no handler clear it
            // again below.
            smsPermission.setPasswordListener(handler.getAutoFill());
            askToSavePassword();
        } else {
            smsPermission.clearListener();
            currentForm = null;
            promptedForm = null;
        }
        activity.invalidateOptionsMenu();
    }

    private void askToSavePassword() {
        if (currentForm != null
                && promptedForm == null ) {
            // Beyond the 0 noted below, 1 means the user agreed and 2 means "Never", and both stop
            // the dialog.
            int action = NetworkUtils.getCredentialsAction(context);
            // 0 - użytkownik jeszcze nie wybrał, czy zapamiętywać dane logowania
            if(SdkSettings.isCredentialsSavingEnabled() && action == 0) {
                Dialogs.showThreeButtonDialog(context, Strings.SAVE_CREDENTIALS_MESSAGE, Strings.SAVE_CREDENTIALS_TITLE,
                        Strings.BUTTON_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetworkUtils.setCredentialsAction(context, 1);
                            }
                        },
                        Strings.BUTTON_NOT_NOW, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        Strings.BUTTON_NEVER, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetworkUtils.setCredentialsAction(context, 2);
                            }
                        });

                // Set as soon as the dialog is shown, not on a click, so even "Not now" suppresses
                // the question until the handler changes.
                promptedForm = currentForm;
            }
        }
    }

    public void reloadStoredForm(boolean reload) {
        if (currentForm != null) {
            ConfigId data = BankConfigStore.loadBankConfig(currentForm.getBankId(), context);
            // Without a stored entry the form fields are cleared; with one they are left alone
            // here.
            if (data == null) {
                currentForm.writeCredentials("", "");
            }

            if (reload) {
                webView.reload();
            }
        }
    }

    boolean hasCurrentForm() {
        return currentForm != null;
    }

    public void setJsLoaded(boolean jsLoaded) {
        this.jsLoaded = jsLoaded;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // jsLoaded stays false until BankWebView's onFormsLoaded sets it, so every payment-domain
        // page re-runs the check until then. format puts the bridge name into the script template.
        if (!jsLoaded && url.contains(P24Keys.P24_URL_DOMAIN.toString())) {
            String script = String.format(P24Keys.PAYMENT_FORMS_LOADED_CHECK_JS.toString(),"Android_First_Page_Loaded");
            webView.loadUrl(script);
        }

        // Runs after the check, for every URL.
        handlePage(view, url);
    }

}
