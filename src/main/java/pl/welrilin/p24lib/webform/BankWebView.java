/*
 * A web view for a bank setup screen. It first runs a background setup task under a progress
 * dialog, then installs a FormWebViewClient, starts tracking and finally notifies the
 * BanksSetupCallback. A JavaScript interface named Android_First_Page_Loaded lets page script
 * report that payment forms are loaded. Until that report arrives, back navigation is refused;
 * when it arrives, the client is told through setJsLoaded. Detaching from the window cancels the
 * task and drops the activity reference.
 */
package pl.welrilin.p24lib.webform;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebSettings;

import pl.welrilin.p24lib.bank.BankConfigStore;
import pl.welrilin.p24lib.bank.ConfigId;
import pl.welrilin.p24lib.config.banks.BanksSetupCallback;
import pl.welrilin.p24lib.util.ProgressDialogHelper;
import pl.welrilin.p24lib.web.BaseWebView;
import pl.welrilin.p24lib.web.WebViewTracker;

public class BankWebView extends BaseWebView implements PageLoadedBridge.FormsLoadedListener {

    private Activity activity;
    private FormWebViewClient client;
    private PageSetupTask loadTask;
    private boolean formsLoaded;
    private BanksSetupCallback listener;
    private ConfigId configId;
    private ProgressDialogHelper progressDialog;

    public BankWebView(Activity activity, BanksSetupCallback listener, ConfigId configId) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.configId = configId;
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        // addJavascriptInterface affects only pages loaded after it, so the bridge is added before
        // loading starts.
        registerJsBridge();
        startLoading();
    }

    private void registerJsBridge() {
        PageLoadedBridge callback = new PageLoadedBridge(this);
        addJavascriptInterface(callback, "Android_First_Page_Loaded");
    }

    private void startTracking() {
        WebViewTracker.start(this);
    }

    public void reloadClient(boolean reload) {
        // Does nothing before setup finishes, because the client is created only in onSetupDone.
        if (client != null) {
            client.reloadStoredForm(reload);
        }
    }

    public boolean hasActiveForm(){
        return client !=null && client.hasCurrentForm();
    }

    public void startLoading(){
        // Each call creates and runs a new task; loadTask keeps only the latest one, which is the
        // task cancelled on detach.
        loadTask = new PageSetupTask(listener);
        loadTask.execute();
    }

    @Override
    public void onFormsLoaded() {
        formsLoaded = true;
        client.setJsLoaded(true);
    }

    @Override
    public boolean canGoBack() {
        // Back navigation stays refused until the page reports its forms as loaded.
        return super.canGoBack() && formsLoaded;
    }

    @Override
    protected void onDetachedFromWindow() {
        // cancel(false) lets a running doInBackground finish, but onPostExecute is then not
        // called, so onSetupDone never runs with the nulled activity.
        super.onDetachedFromWindow();
        // The bank setup ends with its screen: its completion would need the activity.
        loadTask.cancel(false);
        progressDialog.dismiss();
        activity = null;

    }


    /**
     * The refresh runs on a background thread, while onPreExecute and onPostExecute run on the
     * main thread around it.
     */
    private class PageSetupTask extends AsyncTask<Void, Void, Void> {

        private final BanksSetupCallback listener;

        public PageSetupTask(BanksSetupCallback listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // The bank refresh for configId runs with the application context.
            BankConfigStore.setup(getContext().getApplicationContext())
                    .refreshBanks(configId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSetupDone(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialogHelper(activity);
            progressDialog.show();
        }

        /**
         * The client is set before tracking starts and before the callback fires, so hasActiveForm
         * and reloadClient can work once the listener hears of completion.
         */
        protected void onSetupDone(Void aVoid) {
            progressDialog.dismiss();
            client = new FormWebViewClient(activity, BankWebView.this);
            BankWebView.this.setWebViewClient(client);
            startTracking();
            listener.onBanksSetupCompleted();
        }
    }


}
