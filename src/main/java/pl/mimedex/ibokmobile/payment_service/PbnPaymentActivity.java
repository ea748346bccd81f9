/*
 * Runs an online payment for selected invoices inside a WebView and then shows its outcome.
 * onCreate starts one of two server flows: it either checks the status of a transaction already
 * recorded in the intent or initialises a new one. Replies arrive as @Subscribe events. They move
 * the flow on by requesting the payment form and then loading the returned HTML. The WebViewClient
 * checks each URL entering the page history for a configured back page or for action=end and end=
 * parameters. On a match it swaps the WebView for a result icon and message and starts a countdown
 * back to the previous screen.
 */
package pl.mimedex.ibokmobile.payment_service;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceDataDto;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.invoice.payment_details.PbnPaymentItemListModel;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;

public class PbnPaymentActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener {
    private ProgressBar progressBar;
    private ImageView ivCheck, ivErr;
    private TextView tvText, tvResultTransaction;
    private Button btnReturn;
    private WebView webView;
    /**
     * Assigned only once a result is shown, so the return button and onDestroy check it for null
     * before cancelling.
     */
    private CountDownTimer returnTimer;
    private Animation animErrVerify;

    /**
     * backPageSuccess and backPageReject are compared verbatim with each URL the WebView adds to
     * its history.
     */
    private String noInvoice, backPageSuccess, backPageReject;
    /**
     * currentIdTransaction starts as the intent's comma-separated transaction list, or null for a
     * new payment, and is replaced by the INIT value from the server; reclist is the id sent when
     * the payment form is requested.
     */
    private String currentIdTransaction, reclist;


    /**
     * Reads the back pages and intent extras, binds the views, then sends exactly one server
     * request; everything after that happens in the event handlers and the WebViewClient.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbn_payment);

        // Read once here, so later URL checks use these copies and do not see changes made to the
        // preferences while the screen is open.
        backPageSuccess = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.backpage_key), "");
        backPageReject = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.backpagereject_key), "");

        tvResultTransaction = findViewById(R.id.tvResultTransaction);
        tvText = findViewById(R.id.tvText);
        btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from calling onBackPressed a second time after
                // the user has already left.
                if (returnTimer != null) returnTimer.cancel();
                onBackPressed();
            }
        });

        ivCheck = findViewById(R.id.ivCheck);
        ivErr = findViewById(R.id.ivErrCheck);
        // Loaded once and reused by both the rejection and the failure results.
        animErrVerify = AnimationUtils.loadAnimation(this, R.anim.bounce);


        // Any of these extras may be absent; only CURRENT_ID_TRANSACTION is checked for null, and
        // it alone decides which flow starts below.
        reclist = getIntent().getStringExtra("ID_RECLIST");
        noInvoice = getIntent().getStringExtra("NO_VALUE");
        currentIdTransaction = getIntent().getStringExtra("CURRENT_ID_TRANSACTION");

        progressBar = findViewById(R.id.progressBar);
        // The progress bar and result text stay hidden until a page starts loading or a result
        // arrives.
        progressBar.setVisibility(View.INVISIBLE);
        tvResultTransaction.setVisibility(View.INVISIBLE);
        webView = findViewById(R.id.webView);

        // With a recorded transaction the server is asked for its status first; otherwise a new
        // transaction is initialised. Either reply comes back through the @Subscribe methods
        // below.
        if(currentIdTransaction != null)
        {
            // Only the first id of the list is checked, e.g. "17,18" sends "17"; a string without
            // a comma is sent whole.
            String transactionId = currentIdTransaction.split(",")[0];
            connector.getMethod().paymentPbnById(App.getSid("pl.mimedex.ebokmobile.app.SESSION"),transactionId );//validate transaction
        }
        else
            connector.getMethod().pbnPaymentInit(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the register calls in onResume, so each registration of this activity has a
        // matching unregistration.
        DataProvider.getInstance().unregister(this);
        connector.unregisterNetworkBroadcastReceiver(this);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        DataProvider.getInstance().register(this);
        connector.registerNetworkBroadcastReceiver(this);
    }

    /**
     * Handles the two-step start: an INIT reply leads to the form request, and a FORM_DATA reply
     * loads the form.
     */
    @Subscribe
    public void paymentInit(InvoiceDataDto dto){

        // INIT is checked first, so a reply holding both keys takes the INIT branch and its form
        // data is ignored.
        if(dto.getData().containsKey("INIT"))
        {
            // String.valueOf turns a null value under INIT into the text "null", which is not
            // "error" and so still requests the form.
            currentIdTransaction = String.valueOf(dto.getData().get("INIT"));
            // The literal "error" marks a failed init; then only a snackbar appears and the screen
            // stays open.
            if(!currentIdTransaction.equals("error"))
                connector.getMethod().paymentFormAction(App.getSid("pl.mimedex.ebokmobile.app.SESSION"),reclist);
            else
                AppHelper.showMessageInSnackbar(getCurrentFocus(), "Brak możliwości przeprowadzenia transakcji w tym momencie", EnumSnackbarColour.Err);
        }
        else if(dto.getData().containsKey("FORM_DATA"))
        {
            // Passed on unchanged; an empty string leads to the unavailability dialog in
            // loadPaymentForm.
            String htmlFormData = String.valueOf(dto.getData().get("FORM_DATA"));
            loadPaymentForm(htmlFormData);
        }
    }


    // Common errors
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto event) {

        // Only this error code is handled; any other ErrorsDto reaching this handler has no effect
        // here.
        if(event.getErrorCode() == ErrorsCode.ErrGetCurrentTransaction.getCode())
        {
            showAlertDialog("System Płatności Online","Walidacja aktualnych transakcji jest w chwili obecnej niedostępna. Proszę sprawdzić czy wybrana faktura nie została lub nie jest w trakcie opłacania");
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void checkCurrentTransactionId(PbnPaymentItemListModel transactionStatus)
    {

        String status = transactionStatus.getStatus();


        // Status "0" continues the payment with currentIdTransaction, which still holds the full
        // intent string including ids after the first comma; any other status shows a dialog that
        // closes the screen.
        if(status.equals("0"))
            connector.getMethod().continuePayment(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), currentIdTransaction);
        else
            showAlertDialog("System Płatności Online","Brak możliwośći zapłaty ponieważ wybrana faktura jest już w trakcie opłacania.");
    }

    /**
     * All WebView settings and the client are applied on each call, before the form is loaded.
     */
    private void loadPaymentForm(String formHtml){

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        // allow JavaScript to open windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page start and finish toggle the progress bar, and doUpdateVisitedHistory tests each URL
        // added to history, reloads included, for a transaction result.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

                // The check runs before the superclass call; on a match it hides and destroys this
                // WebView and starts the return countdown.
                checkIfResultTransaction(url);

                super.doUpdateVisitedHistory(view, url, isReload);


            }
        });

        // An empty form means the gateway is unavailable; the dialog then closes the screen on OK.
        // The form goes in base64, so characters such as '#' or '%' in it stay as they are.
        if(!formHtml.isEmpty())
            webView.loadData(Base64.encodeToString(formHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
        else
            showAlertDialog("System Płatności Online","Płatności Online są w tej chwili niedostępne. Proszę spróbować ponownie później.");
    }

    private void showAlertDialog(String title, String message)
    {
        // Not cancelable, so back presses and outside taps do nothing; OK is the only way out, and
        // it always leaves the screen through onBackPressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onBackPressed();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * An exact match on a stored back page takes priority. Otherwise the URL is split on "?" and
     * "&", and the last parameters containing "action=end" and "end=" are passed on. Both must be
     * present, or nothing happens.
     */
    private void checkIfResultTransaction(String url)
    {
        // Compared as whole strings, so a back page URL with any extra query text falls through to
        // the parameter parsing below.
        if(url.equals(backPageSuccess))
            showResultTransaction(EnumResultTransaction.successTransaction);
        else if(url.equals(backPageReject))
            showResultTransaction(EnumResultTransaction.rejectTransaction);
        else
        {
            // Splitting on "?" too keeps the path out of the first parameter, so a query that
            // starts with "action=end" is read like any other.
            String[] arrayUrlParams = url.split("[?&]");
            String action = null;
            String end = null;
            // Later parameters overwrite earlier ones, and the else-if keeps "action=end" from
            // also counting as end=, though it contains that text. E.g. ".../pay?action=end&end=2"
            // splits into ".../pay", "action=end" and "end=2", and ends as a rejection.
            for(String param: arrayUrlParams)
                if(param.contains("action=end"))
                    action = param;
                else if(param.contains("end="))
                    end = param;

            // If either parameter is missing, the page stays open and no result is shown.
            if(action != null && end != null)
            {
                resultTransaction(action, end);
            }
        }
    }
    private void resultTransaction(String action, String type)
    {
        // Matching here is exact, unlike the contains test before it: "xaction=end" or "end=3"
        // both reach the failure branch.
        if(action.equals("action=end") && type.equals("end=1"))
            showResultTransaction(EnumResultTransaction.successTransaction);
        else if(action.equals("action=end") && type.equals("end=2"))
            showResultTransaction(EnumResultTransaction.rejectTransaction);
        else
            showResultTransaction(EnumResultTransaction.failureTransaction);
    }

    private void showResultTransaction(EnumResultTransaction resultTransaction)
    {
        // A destroyed WebView must not be used again, so this screen cannot load another form
        // after a result.
        webView.setVisibility(View.GONE);
        webView.destroy();
        progressBar.setVisibility(View.GONE);
        tvResultTransaction.setVisibility(View.VISIBLE);
        // The countdown starts before the outcome is chosen, so every outcome returns to the
        // previous screen once it ends.
        setReturnTimer();

        switch (resultTransaction)
        {
            case successTransaction:
                ivCheck.setVisibility(View.VISIBLE);
                ((Animatable) ivCheck.getDrawable()).start();
                tvResultTransaction.setText(R.string.success_transaction);
                break;
            case rejectTransaction:
                ivErr.setVisibility(View.VISIBLE);
                ivErr.startAnimation(animErrVerify);
                tvResultTransaction.setText(R.string.hold_transaction);
                break;
            // failureTransaction lands here, as would any other value, and shows the error text.
            default:
                ivErr.setVisibility(View.VISIBLE);
                ivErr.startAnimation(animErrVerify);
                tvResultTransaction.setText(R.string.error_transaction);
        }

    }
    /**
     * Shows a 7-second countdown and then leaves the screen; onDestroy cancels it when the screen is
     * left first. The ticks arrive about once a second, so the label counts down from about 6 to 0.
     */
    private void setReturnTimer()
    {
        btnReturn.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.VISIBLE);

        returnTimer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long millisUntilFinished)
            {
                btnReturn.setText("Powrót");
                // Pattern "s" reads the remaining milliseconds as a time and takes its seconds
                // field without a leading zero, e.g. 4980 gives "4"; this equals the countdown
                // only because the total stays under one minute.
                String time = DateFormat.format("s", millisUntilFinished).toString();
                // At "0" the button and label are hidden; the label text below is still updated
                // but no longer visible.
                if(time.equals("0"))
                {
                    btnReturn.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);
                }
                tvText.setText("Powrót za " + time);
            }
            @Override
            public void onFinish(){
                onBackPressed();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish from calling onBackPressed after the activity is destroyed.
        if (returnTimer != null) returnTimer.cancel();
    }

    @Override
    public void onConnectionStateInteraction(boolean isConnected)
    {
        // Only a lost connection acts: the splash screen opens on top with the SIGNIN extra set,
        // and this activity is not finished, so it stays underneath.
        if(!isConnected)
            startActivity(new Intent(PbnPaymentActivity.this, NetworkStateSplashScreenActivity.class)
                    .putExtra("pl.mimedex.action.SIGNIN", true));
    }
}
