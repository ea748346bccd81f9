/*
 * Runs one online payment of a single invoice through an external transfer SDK. onCreate reads the
 * document number and amount from the Intent, asks the server for the list of payments already in
 * progress, and keeps the buy button disabled until the paymentList event shows the invoice is not
 * among them. The button then starts the SDK's transfer activity in direct or token mode,
 * depending on the checked radio button. onActivityResult maps the outcome to a ResultOfPayment,
 * shows it, and starts a countdown that leaves the screen. Event-bus and network-receiver
 * registration are paired in onResume and onPause, so server replies reach this screen only while
 * it is in the foreground.
 */
package pl.mimedex.ibokmobile.payment_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.mimedex.ibokmobile.R;
import pl.mimedex.ibokmobile.api.controller.Connector;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.PaymentListDto;
import pl.mimedex.ibokmobile.app.BaseActivity;
import pl.mimedex.ibokmobile.app.splashscreen.NetworkStateSplashScreenActivity;
import pl.mimedex.ibokmobile.core.App;
import pl.mimedex.ibokmobile.model.invoice.payment_details.PbnPaymentItemListModel;
import pl.mimedex.ibokmobile.theme.EnumThemeSet;
import pl.mimedex.ibokmobile.theme.Theme;
import pl.mimedex.ibokmobile.util.AppHelper;
import pl.mimedex.ibokmobile.util.EnumSnackbarColour;
import pl.welrilin.p24lib.settings.SdkConfig;
import pl.welrilin.p24lib.transfer.TransferActivity;
import pl.welrilin.p24lib.transfer.TransferResult;
import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.transfer.direct.TrnDirectParams;
import pl.welrilin.p24lib.transfer.request.TrnRequestParams;

public class P24PaymentActivity extends BaseActivity implements  Connector.OnConnectionStateInteractionListener{
    /**
     * The request code passed to every startActivityForResult here. onActivityResult handles only
     * results that carry this code.
     */
    private static final int TRANSFER_REQUEST_CODE = 28;

    private final static int TEST_MERCHANT_ID = 0;
    private final static String TEST_CRC_SANDBOX = "YOUR_SANDBOX_CRC";
    private final static String TEST_CRC_SECURE = "YOUR_SECURE_CRC";
    private ConstraintLayout contentGroup;
    private TextView txtStatus, tvPaymentDocumentNoValue, tvPaymentAmountValue, tvText;
    private EditText etToken, etUrl;
    private Button btnBuy, btnReturn;
    private ProgressBar progressBar;
    private SwitchCompat switchSandbox;
    private RadioGroup radioGroup;
    private String payValue, documentNo;
    private ImageView ivCheck, ivErr;
    private Animation animErrVerify;
    private CountDownTimer returnTimer;
    private int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p24_payment);
        documentNo = getIntent().getStringExtra("NO_VALUE");

        payValue = getIntent().getStringExtra("PAY_VALUE");
        // The amount in grosze that the direct transfer sends. The decimal string is multiplied by
        // 100 and truncated by intValue, so "12.50" becomes 1250.0, then "1250.0", then 1250. A
        // missing or non-numeric PAY_VALUE makes Double.valueOf throw, and onCreate fails.
        value = Float.valueOf(String.valueOf(Double.valueOf(payValue) * 100)).intValue();
        txtStatus = findViewById(R.id.txtStatus);
        txtStatus.setVisibility(View.GONE);
        btnBuy = findViewById(R.id.btnBuy);
        btnReturn = findViewById(R.id.btnReturn);
        btnReturn.setVisibility(View.GONE);
        contentGroup = findViewById(R.id.contentGroup);
        progressBar = findViewById(R.id.progressBar);
        switchSandbox = findViewById(R.id.swithcSandbox);
        radioGroup = findViewById(R.id.radioGroup);
        etToken = findViewById(R.id.token);
        etUrl = findViewById(R.id.url);
        tvPaymentDocumentNoValue = findViewById(R.id.tvPaymentDocumentNoValue);
        tvPaymentAmountValue = findViewById(R.id.tvPaymentAmountValue);
        tvText = findViewById(R.id.tvText);
        ivCheck = findViewById(R.id.ivCheck);
        ivErr = findViewById(R.id.ivErrCheck);
        animErrVerify = AnimationUtils.loadAnimation(this, R.anim.bounce);
        tvPaymentDocumentNoValue.setText(documentNo);
        tvPaymentDocumentNoValue.setContentDescription(documentNo);
        String paymentValue = payValue + " PLN";
        tvPaymentAmountValue.setText(paymentValue);
        tvPaymentAmountValue.setContentDescription(paymentValue);
        progressBar.setVisibility(View.VISIBLE);
        // Asynchronous request. Its reply arrives as a PaymentListDto in paymentList(), or as an
        // ErrorsDto in onErrorEvent(). The spinner shown just above is hidden by whichever of the
        // two runs.
        connector.getMethod().paymentList(App.getSid("pl.mimedex.ebokmobile.app.SESSION"));
        // Buying stays disabled until the server reply shows that this invoice is not already
        // being paid.
        btnBuy.setEnabled(false);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtStatus.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The checked radio button picks the transfer mode. Both branches start the SDK
                // activity, and onActivityResult hides the spinner when it returns.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioTransferTrnDirect:
                        startTransferTrnDirect();
                        break;
                    case R.id.radioTransferTrnRequest:
                        startTransferTrnRequest();
                        break;
                }

            }
        });
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the auto-return countdown runs, pressing the button cancels it and leaves
                // at once. With no timer yet, the press starts the countdown and shows an info
                // snackbar instead.
                if (returnTimer != null) {
                    returnTimer.cancel();
                    onBackPressed();
                } else {
                    setNewTimer();
                    AppHelper.showMessageInSnackbar(getCurrentFocus(), "Rozpoczęto ponowną inicjację powrotu", EnumSnackbarColour.Info);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioChanged(group.getCheckedRadioButtonId());
            }
        });
        // Set before any transfer is started, so every SDK transfer launched from this screen uses
        // certificate pinning.
        SdkConfig.setCertificatePinningEnabled(true);
        prepareTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops event delivery and network-state callbacks while the screen is in the background.
        // onResume re-registers both.
        DataProvider.getInstance().unregister(this);
        connector.unregisterNetworkBroadcastReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataProvider.getInstance().register(this);
        connector.registerNetworkBroadcastReceiver(this);
    }

    private void prepareTheme() {
        contentGroup.setBackground(Theme.setGradientEqualsRadiusDrawable(new GradientDrawable()));
        Theme.setThemeForComponents(
                EnumThemeSet.Server.getKey(),
                false,
                false,
                false,
                btnBuy
        );

    }

    /**
     * Event-bus handler for the payment-list reply. When the invoice is found among payments in
     * progress, a non-cancelable dialog is shown, and its OK button leaves the screen, so buying
     * is never enabled.
     */
    @Subscribe
    public void paymentList(PaymentListDto paymentListDto) {
        progressBar.setVisibility(View.GONE);
        if (checkInvoiceForCurrentTransaction(paymentListDto)) {
            btnBuy.setEnabled(true);
        } else {
            showAlertDialog("System Płatności Online","Brak możliwośći zapłaty ponieważ wybrana faktura jest już w trakcie opłacania.");
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onErrorEvent(ErrorsDto errorsDto) {
        // A server error hides the spinner and enables buying without any invoice check.
        progressBar.setVisibility(View.GONE);
        btnBuy.setEnabled(true);
    }

    /**
     * Returns true when no listed payment's invoices value equals documentNo. An empty list
     * therefore returns true, and the first match returns false.
     */
    private boolean checkInvoiceForCurrentTransaction(PaymentListDto paymentListDto){
        for (PbnPaymentItemListModel pbnPaymentItemListModel : paymentListDto.getPbnPaymentItemListModels()){
            if (pbnPaymentItemListModel.getInvoices().equals(documentNo)){
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog cannot be dismissed by touching outside it or pressing back. Its only button
     * calls onBackPressed and closes this screen.
     */
    private void showAlertDialog(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog;

        builder.setMessage(message)
                .setCancelable(false)
                .setTitle(title)
                 .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int id) {
                                onBackPressed();
                            }
                        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears inline field errors before switching. Any id other than the token option, including
     * none checked, falls through to the direct layout.
     */
    private void radioChanged(int radioId) {
        hideTokenError();
        hideUrlError();
        switch (radioId) {
            case R.id.radioTransferTrnDirect:
            default:
                showDirectInput();
                break;
            case R.id.radioTransferTrnRequest:
                showTokenInput();
                break;
        }
    }

    private void showDirectInput() {
        etUrl.setVisibility(View.GONE);
        etToken.setVisibility(View.GONE);
        switchSandbox.setVisibility(View.VISIBLE);
    }

    /**
     * Token mode shows the token field, which startTransferTrnRequest reads. The URL field is
     * hidden in both modes.
     */
    private void showTokenInput() {
        etToken.setVisibility(View.VISIBLE);
        etUrl.setVisibility(View.GONE);
        switchSandbox.setVisibility(View.VISIBLE);
    }

    private void startTransferTrnRequest() {
        // A TrnRequest transfer needs a transaction token. When the field is empty, an inline
        // error is shown, the spinner hidden and the SDK activity is not started.
        if (TextUtils.isEmpty(etToken.getText())) {
            progressBar.setVisibility(View.GONE);
            showTokenError();
        } else {
            hideTokenError();
            startActivityForResult(TransferActivity.getIntentForTrnRequest(this,
                    TrnRequestParams.create(etToken.getText().toString())
                            .setSandbox(switchSandbox.isChecked())), TRANSFER_REQUEST_CODE);
        }
    }

    /**
     * Direct mode builds all transaction parameters locally. The sandbox switch both selects the
     * SDK environment and, through getTestCrc, the CRC value used.
     */
    private void startTransferTrnDirect() {
        startActivityForResult(TransferActivity.getIntentForTrnDirect(this,
                TrnDirectParams.create(getTestPayment())
                        .setSandbox(switchSandbox.isChecked())), TRANSFER_REQUEST_CODE);
    }

    private TransactionParams getTestPayment() {
        return getTestPaymentBuilder()
                .build();
    }

    /**
     * Each call gets a fresh random session id and the amount in grosze computed in onCreate.
     * Every other field is a fixed literal.
     */
    private TransactionParams.Builder getTestPaymentBuilder() {
        return new TransactionParams.Builder()
                .merchantId(TEST_MERCHANT_ID)
                .crc(getTestCrc())
                .sessionId(generateSessionId())
                .amount(value)
                .currency("PLN")
                .description("test payment description")
                .email("test@test.pl")
                .country("PL")
                .client("John Smith")
                .address("Test street")
                .zip("60-600")
                .city("Poznań")
                .phone("1246423234")
                .language("pl");
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Evaluated while the parameters are being built, so the switch position at the moment of
     * buying decides which constant is sent.
     */
    public String getTestCrc() {
        return switchSandbox.isChecked() ? TEST_CRC_SANDBOX : TEST_CRC_SECURE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hidden for every returned result, including codes this screen does not handle.
        progressBar.setVisibility(View.GONE);

        switch (requestCode) {
            case TRANSFER_REQUEST_CODE:
                onTransferResult(resultCode, data);
                break;
        }
    }


    /**
     * Any result code other than RESULT_OK counts as a cancellation, including the user backing
     * out of the SDK screen. With RESULT_OK, the parsed TransferResult decides between success and
     * error.
     */
    private void onTransferResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            TransferResult transferResult = TransferActivity.parseResult(data);
            if (transferResult.isSuccess()) {
                showResult(ResultOfPayment.success);
            } else {
                showResult(ResultOfPayment.error);
            }
        } else {
            showResult(ResultOfPayment.cancel);
        }

    }

    private void showMessage(String text, int color) {
        txtStatus.setText(text);
        txtStatus.setTextColor(color);
        txtStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the payment form and the buy button, so a finished transfer cannot be started again
     * from this screen. It then shows one outcome icon, the return button and the countdown.
     */
    private void showResult(ResultOfPayment resultOfPayment) {
        contentGroup.setVisibility(View.INVISIBLE);
        ivCheck.setVisibility(View.INVISIBLE);
        ivErr.setVisibility(View.INVISIBLE);
        btnBuy.setVisibility(View.GONE);

        switch (resultOfPayment) {
            case success:
                showMessage(resultOfPayment.getText(), getResources().getColor(R.color.green_check));
                ivCheck.setVisibility(View.VISIBLE);
                ((Animatable) (ivCheck.getDrawable())).start();
                break;
            case cancel:
            case error:
                // Cancel and error share the red message and the bounce animation on the error
                // icon. They differ only in text.
                showMessage(resultOfPayment.getText(), getResources().getColor(android.R.color.holo_red_dark));
                ivErr.setVisibility(View.VISIBLE);
                ivErr.startAnimation(animErrVerify);
                break;
        }

        btnReturn.setVisibility(View.VISIBLE);
        tvText.setVisibility(View.VISIBLE);
        // The countdown always starts after a result, which is why the return button finds a
        // non-null timer from here on.
        setNewTimer();
    }

    private void setNewTimer() {
        // This is a 7-second auto-return countdown with 1-second ticks. When it finishes,
        // onFinish() leaves the screen through onBackPressed(); onDestroy() cancels it when the
        // screen is left first. Each call creates a new timer and replaces the field without
        // cancelling a timer that is already running.
        returnTimer = new CountDownTimer(7000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnReturn.setText("Powrót");
                // Formats the remaining milliseconds as the seconds field of a time, so 3400 ms
                // gives "3". Once that reads "0", the return button and countdown text are hidden
                // just before onFinish leaves.
                String secondsLeft = DateFormat.format("s", millisUntilFinished).toString();
                if (secondsLeft.equals("0")) {
                    btnReturn.setVisibility(View.GONE);
                    tvText.setVisibility(View.GONE);
                }
                tvText.setText("lub odczekaj: " + secondsLeft + " sek.");
            }

            @Override
            public void onFinish() {
                // Leaves the screen in the same way as the return button and the dialog's OK
                // button.
                onBackPressed();
            }
        }.start();
    }

    private void hideTokenError() {
        // A null error clears the inline error indicator on the field.
        etToken.setError(null);
    }

    private void showTokenError() {
        etToken.setError("You have to provide valid transaction token");
        etToken.requestFocus();
    }

    private void hideUrlError() {
        etUrl.setError(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so that its onFinish cannot call onBackPressed after the
        // screen is gone.
        if (returnTimer != null) returnTimer.cancel();
    }

    @Override
    public void onConnectionStateInteraction(boolean connectionStatus) {
        // Only a lost connection reacts. It opens the network-state splash screen with the sign-in
        // flag set, and this activity is not finished.
        if (!connectionStatus)
            startActivity(new Intent(this, NetworkStateSplashScreenActivity.class).putExtra("pl.mimedex.action.SIGNIN", true));
    }

    /**
     * The three outcomes showResult can display. Each one carries a numeric id and the status text
     * shown in txtStatus.
     */
    enum ResultOfPayment {
        success(1, "Transakcja zakończona z sukcesem"),
        cancel(2, "Transakcja anulowana"),
        error(3, "Błąd transakcji");
        private int id;
        private String text;

        private ResultOfPayment(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }
}
