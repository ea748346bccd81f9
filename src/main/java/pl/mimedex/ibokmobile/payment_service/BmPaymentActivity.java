/*
 * Runs one online invoice payment in a WebView and reports its outcome. onCreate requests a
 * payment form for the invoice from the ID_RECLIST extra, and the reply reaches paymentInit, which
 * extracts a transaction id and renders the form. Visited URLs are matched against stored success
 * and reject back pages or an action=end parameter, the last triggering a delayed status query.
 * The result screen counts down and leaves through onBackPressed, returning the transaction id to
 * the caller.
 */
package pl.mimedex.ibokmobile.payment_service;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import pl.mimedex.ibokmobile.model.invoice.payment_details.BmPaymentModel;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;
import pl.mimedex.ibokmobile.util.TimerUtils;
import pl.mimedex.ibokmobile.util.TimerUtilsInterface;

public class BmPaymentActivity extends BaseActivity implements Connector.OnConnectionStateInteractionListener, View.OnClickListener {

  private TextView tvResultTransaction, tvText;
  private WebView webView;
  private Button btnReturn;
  private ProgressBar progressBar;
  private String reclist, currentTransactionId, backPageSuccess, backPageReject;
  private Animation animErrVerify;
  private ImageView ivCheck, ivErr;
  private TimerUtils returnTimer;
  private boolean isEndOfTransaction = false;
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bm_payment);
    // Both back-page URLs come from the session preferences and are compared for exact equality
    // with every visited URL in checkIfResultTransaction.
    backPageSuccess = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.backpage_key), "");
    backPageReject = App.getDataFromSharedPreferences("pl.mimedex.ebokmobile.app.SESSION").getString(getString(R.string.backpagereject_key), "");
    tvResultTransaction = findViewById(R.id.tvResultTransaction);
    tvText = findViewById(R.id.tvText);
    btnReturn = findViewById(R.id.btnReturn);
    ivCheck = findViewById(R.id.ivCheck);
    ivErr = findViewById(R.id.ivErrCheck);
    animErrVerify = AnimationUtils.loadAnimation(this, R.anim.bounce);
    reclist = getIntent().getStringExtra("ID_RECLIST");
    progressBar = findViewById(R.id.progressBar);
    progressBar.setVisibility(ProgressBar.INVISIBLE);
    tvResultTransaction.setVisibility(TextView.INVISIBLE);
    webView = findViewById(R.id.webView);
    // The reply arrives as an InvoiceDataDto in paymentInit, but only while this activity is
    // registered with DataProvider, which happens in onResume and ends in onPause.
    connector.getMethod().paymentFormAction(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), reclist);

    btnReturn.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnReturn:

        // Stopping the countdown first keeps its onFinish, which also calls onBackPressed, from
        // firing after the user has already left.
        if (returnTimer != null) returnTimer.stopTimer();
        onBackPressed();
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    DataProvider.getInstance().unregister(this);
    connector.unregisterNetworkBroadcastReceiver(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    DataProvider.getInstance().register(this);
    connector.registerNetworkBroadcastReceiver(this);
  }

  @Subscribe
  public void paymentInit(InvoiceDataDto invoiceDataDto) {

    // Without a FORM_DATA entry no form is loaded; the user sees only an error snackbar and the
    // screen stays open.
    if (invoiceDataDto.getData().containsKey("FORM_DATA")) {
      String formData = String.valueOf(invoiceDataDto.getData().get("FORM_DATA"));
      setCurrentTransactionId(formData);
      loadPaymentForm(formData);
    } else {
      AppHelper.showMessageInSnackbar(getCurrentFocus(), "Brak możliwości przeprowadzenia transakcji w tym momencie", EnumSnackbarColour.Err);
    }

  }

  private void setCurrentTransactionId(String formData) {
    // Takes the first eight digits after a hyphen, underscore or space: for "ref_123456789" the
    // group is "12345678", because the pattern stops after eight digits and needs no boundary.
    Pattern pattern = Pattern.compile("[-_ ]([0-9]{8})");
    Matcher matcher = pattern.matcher(formData);
    if (matcher.find()) {
      currentTransactionId = matcher.group(1);
    } else {
      // With no match currentTransactionId stays null, and paymentInit still loads the form
      // afterwards; the later status query and onBackPressed pass that null on.
      showAlertDialog("System Płatności Online", "Walidacja aktualnych transakcji jest w chwili obecnej niedostępna." + "Proszę sprawdzić czy wybrana faktura nie została lub nie jest w trakcie opłacania");
    }

  }

  @Subscribe(threadMode = ThreadMode.POSTING)
  public void onErrorEvent(ErrorsDto errorsDto) {
    if (errorsDto.getErrorCode() == ErrorsCode.ErrGetCurrentTransaction.getCode())
      showAlertDialog("System Płatności Online", "Walidacja aktualnych transakcji jest w chwili obecnej niedostępna." + " Proszę sprawdzić czy wybrana faktura nie została lub nie jest w trakcie opłacania");
  }

  private void showAlertDialog(String title, String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(BmPaymentActivity.this);
    // The dialog cannot be dismissed by touch or back, so OK is the only way out and it closes the
    // activity through onBackPressed.
    builder.setMessage(message)
      .setCancelable(false)
      .setTitle(title)
      .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

          onBackPressed();

        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

  private void loadPaymentForm(String formData) {
    webView.setVisibility(WebView.VISIBLE);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);
    // The client keeps navigation inside this WebView, drives the progress bar from page start and
    // finish, and passes every URL added to history to checkIfResultTransaction.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(ProgressBar.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);


      }

      @Override
      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // checkIfResultTransaction may hide and destroy this WebView from inside this callback
        // when the URL carries action=end.
        checkIfResultTransaction(url);
        super.doUpdateVisitedHistory(view, url, isReload);
      }
    });

    // Only an empty form string is caught here; anything else is rendered as inline HTML, passed in
    // base64 so characters such as '#' or '%' in it stay as they are.
    if (formData.isEmpty()) {
      showAlertDialog("System Płatności Online", "Płatności Online są w tej chwili niedostępne." + " Proszę spróbować ponownie później.");
    } else {
      webView.loadData(Base64.encodeToString(formData.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html", "base64");
    }
  }

  private void checkIfResultTransaction(String url) {
    // Exact string comparison: a back-page URL with an extra query parameter or trailing slash
    // falls through to the action=end scan instead.
    if (url.equals(backPageSuccess)) {
      showResultTransaction(EnumResultTransaction.successTransaction);

    } else if (url.equals(backPageReject)) {
      showResultTransaction(EnumResultTransaction.rejectTransaction);

    } else {
      // The URL is split on '&' and each piece is tested with contains, so for
      // "pay?id=5&action=end" the second piece matches, and a first piece like "pay?action=end"
      // matches too.
      for (String param : url.split("&")) {
        if (param.contains("action=end")) {
          webView.setVisibility(WebView.GONE);
          webView.destroy();
          progressBar.setVisibility(ProgressBar.VISIBLE);
          isEndOfTransaction = true;
          // give the payment backend time to settle before querying the transaction status; the
          // query is dropped if the screen is left first
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              connector.getMethod().paymentById(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), currentTransactionId);
            }
          }, 10000);
          return;
        }
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.POSTING)
  public void resultTransaction(BmPaymentModel bmPaymentModel) {
    if (!isEndOfTransaction) {
      return;
    }
    // The status string is parsed as an integer, so a non-numeric status throws
    // NumberFormatException; any number other than the success or reject ids is shown as a
    // failure.
    if (Integer.parseInt(bmPaymentModel.getStatus()) == EnumResultTransaction.successTransaction.getId()) {
      showResultTransaction(EnumResultTransaction.successTransaction);
    } else if (Integer.parseInt(bmPaymentModel.getStatus()) == EnumResultTransaction.rejectTransaction.getId()) {
      showResultTransaction(EnumResultTransaction.rejectTransaction);
    } else {
      showResultTransaction(EnumResultTransaction.failureTransaction);
    }
  }

  private void showResultTransaction(EnumResultTransaction status) {
    progressBar.setVisibility(ProgressBar.GONE);
    tvResultTransaction.setVisibility(TextView.VISIBLE);
    setReturnTimer();
    // Success animates the check drawable, which must implement Animatable for the cast to work;
    // reject and failure share the error icon with the bounce animation.
    switch (status) {
      case successTransaction:
        ivCheck.setVisibility(ImageView.VISIBLE);
        ((Animatable) ivCheck.getDrawable()).start();
        tvResultTransaction.setText(status.getText());
        break;
      default:
        ivErr.setVisibility(ImageView.VISIBLE);
        ivErr.startAnimation(animErrVerify);
        tvResultTransaction.setText(status.getText());
        break;
    }
  }

  /**
   * Reveals the return button and countdown text, then starts a 7000 ms countdown whose onFinish
   * leaves the screen; the button and text are hidden again on the "0" tick.
   */
  private void setReturnTimer() {
    btnReturn.setVisibility(Button.VISIBLE);
    tvText.setVisibility(TextView.VISIBLE);
    returnTimer = new TimerUtils(new TimerUtilsInterface() {
      @Override
      public void onTimeChanged(String time) {
        if (time.equals("0")) {
          btnReturn.setVisibility(Button.GONE);
          tvText.setVisibility(TextView.GONE);
        }
        tvText.setText(String.format("Powrót za %s", time));
      }

      @Override
      public void onFinish() {
        onBackPressed();
      }
    });
    returnTimer.startTimer(7000L);
  }

  @Override
  public void onConnectionStateInteraction(boolean isActive) {
    // Only loss of connection is handled: the network splash screen opens with the SIGNIN extra,
    // and this activity is not finished.
    if (!isActive) {
      Intent connectorIntent = new Intent(BmPaymentActivity.this, NetworkStateSplashScreenActivity.class)
        .putExtra("pl.mimedex.action.SIGNIN", true);
      startActivity(connectorIntent);

    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A null token removes every pending callback on this handler, including the delayed
    // paymentById runnable.
    handler.removeCallbacksAndMessages(null);
    if (returnTimer != null) returnTimer.stopTimer();
  }

  @Override
  public void onBackPressed() {
    // The return button, dialog OK, countdown end and system back all end here, so the caller gets
    // RESULT_OK with transaction_id, which is null when no id was extracted; the payment outcome
    // itself is not returned.
    Intent intent = new Intent();
    intent.putExtra("transaction_id", currentTransactionId);
    setResult(RESULT_OK, intent);
    super.onBackPressed();

  }
}
