/*
 * Runs one Google Pay payment from start to end. onCreate opens the Google Pay sheet, and
 * onActivityResult hands its outcome to PaymentRequestBuilder. On success the decoded token is
 * registered through the registrar looked up in TransactionRegistry, and the resulting transaction
 * token is sent by GooglePayRpcTask. The server's answer either finishes the activity with a
 * GooglePayResult or opens a redirect whose handler reports back through the redirect callbacks.
 */
package pl.welrilin.p24lib.google_pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import pl.welrilin.p24lib.base.P24BaseActivity;
import pl.welrilin.p24lib.texts.Strings;
import pl.welrilin.p24lib.support.Dialogs;

/**
 * Aktywność z odpowiedzialna za realizację płatności Google Pay.
 */
public class GooglePayActivity extends P24BaseActivity
        implements
        GooglePayTransactionRegistrar.GooglePayTransactionRegistrarCallback,
        GooglePayRedirectHandler.RedirectCallback,
        GooglePayRpcTask.RpcCallback,
        PaymentRequestBuilder.PaymentCallback
{

    /**
     * Keys written by getStartIntent and read back from the launching Intent by the two getters
     * below.
     */
    private static final String EXTRA_GP_PARAMS = "google_pay_params";
    private static final String EXTRA_REGISTRAR_ID = "registrar_id";

    /**
     * Komunikacja z serwerem RPC.
     */
    private GooglePayRpcTask googlePayRPC;

    /**
     * Uniwersalny requester.
     */
    private PaymentRequestBuilder paymentRequestBuilder;

    /**
     * Dialog ładowania
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code used by loadPaymentData is handled here; any other code is
        // ignored.
        if (paymentRequestBuilder.isRequestCode(requestCode)) {
            paymentRequestBuilder.handleActivityResult(resultCode, data, this);
        }
    }

    private GooglePayParams getGooglePayParams() {
        // GooglePayParams is Serializable, so it travels inside the Intent and is still there when
        // the activity is recreated.
        return (GooglePayParams) getIntent().getSerializableExtra(EXTRA_GP_PARAMS);
    }

    private GooglePayTransactionRegistrar getRegistrar() {
        return TransactionRegistry.get(getIntent().getIntExtra(EXTRA_REGISTRAR_ID, -1));
    }

    /**
     * Tworzenie intenta do wystartowania aktywnosci.
     *
     * @param context
     *      Context
     * @param gpParams
     *      GooglePayParams
     * @param registrar
     *      GooglePayTransactionRegistrar
     * @return
     *      Intent
     */
    public static Intent getStartIntent(Context context, GooglePayParams gpParams, GooglePayTransactionRegistrar registrar) {
        Intent intent =  new Intent(context, GooglePayActivity.class);

        intent.putExtra(EXTRA_GP_PARAMS, gpParams);
        // The registrar is stored in TransactionRegistry, and only its int id travels in the
        // Intent. onDestroy removes the entry again once the activity finishes.
        intent.putExtra(EXTRA_REGISTRAR_ID, TransactionRegistry.add(registrar));
        return intent;
    }

    /**
     * Chowanie dialogu ładowania.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
    }

    private void showConnectionError() {
        // The dialog's only button closes the activity without setting a GooglePayResult.
        Dialogs.showMessageDialog(this, Strings.CONNECTION_ERROR_MESSAGE, Strings.CONNECTION_ERROR_TITLE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GooglePayActivity.this.finish();
            }
        });
    }

    /**
     * Pokazywanie dialogu ładowania.
     */
    private void showLoading() {
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar stays hidden while the Google Pay sheet and loading dialog are up; both
        // redirect callbacks show it again.
        getSupportActionBar().hide();

        GooglePayParams gpParams = getGooglePayParams();

        /** Inicjalizacja **/
        paymentRequestBuilder = PaymentRequestBuilder.create(
                gpParams.getMerchantId(),
                gpParams.getAmount(),
                gpParams.getCurrency(),
                gpParams.isSandbox()
        );

        // googlePayRPC is an AsyncTask created once here, and an AsyncTask instance can be
        // executed only once, so each activity instance sends at most one transaction token.
        googlePayRPC = GooglePayRpcTask.create(
                this,
                gpParams.isSandbox());

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(Strings.LOADING_MESSAGE);
        // Not cancelable, so the back key cannot dismiss the dialog while registration or the RPC
        // request is running.
        loadingDialog.setCancelable(false);

        // Must come last: the sheet's result arrives in onActivityResult, which needs
        // paymentRequestBuilder and, on success, loadingDialog already set.
        paymentRequestBuilder.loadPaymentData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the loading dialog in case the activity is destroyed while it is still
        // showing.
        hideLoading();
        // Frees the registry entry so the registrar is not kept after the activity ends; an
        // activity recreated after a configuration change still needs it.
        if (isFinishing()) {
            TransactionRegistry.remove(getRegistrar());
        }
    }

    @Override
    public void onGooglePayRedirectCompleted() {
        finishWithResult(GooglePayResult.completed());
    }

    @Override
    public void onGooglePayRedirectError(String message) {
        finishWithResult(GooglePayResult.error(message));
    }

    @Override
    public void onPaymentDataRequestCanceled() {
        // Cancelling the sheet closes the activity without a GooglePayResult, while
        // onPaymentDataRequestError reports the status code as its decimal string.
        finish();
    }

    @Override
    public void onPaymentDataRequestError(int statusCode) {
        finishWithResult(GooglePayResult.error(String.valueOf(statusCode)));
    }

    @Override
    public void onPaymentDataRequestSuccess(PaymentToken token) {
        // Shown before registering because registration and the RPC request that follows run in
        // between; it is hidden again on a redirect, a connection error or in onDestroy.
        showLoading();

        /** Rejestracja **/
        getRegistrar().register(
                token.toString(),
                this);
    }

    @Override
    public void onRPCConnectionError() {
        hideLoading();
        showConnectionError();
    }

    @Override
    public void onRPCError(String error) {
        finishWithResult(GooglePayResult.error(error));
    }

    @Override
    public void onRPCWantComplete() {
        finishWithResult(GooglePayResult.completed());
    }

    @Override
    public void onRPCWantRedirectToUrl(String url) {
        // Hides the loading dialog before start receives the URL together with a
        // GooglePayRedirectHandler that reports to this activity.
        getSupportActionBar().show();

        hideLoading();
        start(url, new GooglePayRedirectHandler(this));
    }

    @Override
    public void onRPCWantRedirectToUrl(String url, byte[] params) {
        getSupportActionBar().show();

        hideLoading();
        // Same as the one-argument redirect, but also passes the form data that GooglePayRpcTask
        // encoded as a query string.
        start(url, params, new GooglePayRedirectHandler(this));
    }

    @Override
    public void onTransactionRegisterCanceled() {
        // A cancelled registration closes the activity without a result and without contacting the
        // RPC server.
        finish();
    }

    @Override
    public void onTransactionRegistered(String trnToken) {
        // The server's answer arrives on the main thread through the onRPC callbacks above.
        googlePayRPC.execute(new RpcRequest[]{RpcRequest.create(trnToken)});
    }
}
