/*
 * Builds the Google Pay request for a single payment and handles its result. loadPaymentData
 * assembles the transaction info, gateway tokenization parameters and card and address
 * requirements into a PaymentDataRequest, then launches it through AutoResolveHelper under request
 * code 777. The calling activity forwards onActivityResult here: isRequestCode filters the code,
 * and handleActivityResult turns the result into one PaymentCallback call. Environment, merchant
 * id, amount and currency are fixed at create.
 */
package pl.welrilin.p24lib.google_pay;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import pl.welrilin.p24lib.codec.Base64Codec;
import pl.welrilin.p24lib.util.P24Keys;

/**
 * Uniwersalna klasa tworząca zapytanie o autoryzację płatności do systemu Google Pay.
 */
class PaymentRequestBuilder {

    /**
     * At most one of these is called per handled result, one for each of the three result codes in
     * handleActivityResult; any other code calls none.
     */
    interface PaymentCallback {
        /**
         * Nieudana
         */
        void onPaymentDataRequestError(int statusCode);

        /**
         * Anulowana
         */
        void onPaymentDataRequestCanceled();

        /**
         * Sukces
         */
        void onPaymentDataRequestSuccess(PaymentToken token);
    }

    /**
     * Dozwolone z Google.
     */
    private static final List<Integer> allowedPaymentMethods = Arrays.asList(
            WalletConstants.PAYMENT_METHOD_CARD
    );

    /**
     * Dozwolone z Google.
     */
    private static final List<Integer> allowedCardNetworks = Arrays.asList(
            WalletConstants.CARD_NETWORK_AMEX,
            WalletConstants.CARD_NETWORK_DISCOVER,
            WalletConstants.CARD_NETWORK_VISA,
            WalletConstants.CARD_NETWORK_MASTERCARD
    );

    /**
     * Read from P24Keys once when the class loads and sent as the value of the gateway
     * tokenization parameter.
     */
    private static final String gateway = P24Keys.GP_GATEWAY.toString();

    /** Dane konta handlowego. **/
    private final int merchantId;
    /**
     * Amount in hundredths of the currency unit; formatAmount turns it into a string with two
     * decimals.
     */
    private final int amount;
    private final String currencyCode;

    /**
     * A WalletConstants value set by create, either test or production, used for every
     * PaymentsClient this object makes.
     */
    private final int environment;

    private PaymentRequestBuilder(int environment, int merchantId, int amount, String currencyCode) {
        this.environment = environment;

        this.merchantId = merchantId;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /**
     * Tworzenie zapytania autoryzacyjnego.
     *
     *
     * @param transInfo
     *      TransactionInfo
     * @return
     *      PaymentDataRequest
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transInfo) {
        // Besides the gateway name, the merchant id is sent as a decimal string, e.g. 12345
        // becomes "12345", under a key taken from P24Keys.
        final PaymentMethodTokenizationParameters tokenParams =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(
                                WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                        .addParameter("gateway", gateway)
                        .addParameter(
                                P24Keys.GP_MERCHANT_ID_KEY.toString(),
                                String.valueOf(merchantId))
                        .build();
        

        return buildRequest(transInfo, tokenParams);
    }


    /**
     * Buduje zapytanie.
     *
     * @param transInfo
     *      TransactionInfo
     * @param tokenParams
     *      PaymentMethodTokenizationParameters
     * @return
     *      PaymentDataRequest
     */
    private PaymentDataRequest buildRequest(TransactionInfo transInfo,
                                            PaymentMethodTokenizationParameters tokenParams)
    {
        // Asks for an email address, a full billing address and a shipping address limited to
        // Poland, but no phone number. Only cards on the four listed networks, prepaid cards
        // included, are allowed, and the payment sheet is always shown.
        return  PaymentDataRequest.newBuilder()
                .setPhoneNumberRequired(false)
                .setEmailRequired(true)
                .setShippingAddressRequired(true)
                .setShippingAddressRequirements(
                        ShippingAddressRequirements.newBuilder()
                        .addAllowedCountryCodes(Arrays.asList("PL"))
                        .build())
                .setTransactionInfo(transInfo)
                .addAllowedPaymentMethods(allowedPaymentMethods)
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(allowedCardNetworks)
                                .setAllowPrepaidCards(true)
                                .setBillingAddressRequired(true)
                                .setBillingAddressFormat(WalletConstants.BILLING_ADDRESS_FORMAT_FULL)
                                .build())
                .setPaymentMethodTokenizationParameters(tokenParams)
                .setUiRequired(true)
                .build();
    }

    /**
     *
     * Buduje obiekt informacji o transakcji.
     *
     * @return
     *      TransactionInfo
     */
    private TransactionInfo buildTransactionInfo() {
        // The total is marked final, so Google Pay presents it as the exact amount rather than an
        // estimate.
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(formatAmount(amount))
                .setCurrencyCode(currencyCode)
                .build();
    }

    /**
     * Inicjalizuje nowy obiekt dla danego typu środowiska i podanych danych.
     *
     * @param merchantId
     *      int
     * @param amount
     *      int
     * @param currency
     *      String
     * @param isSandbox
     *      boolean
     * @return
     *      PaymentRequestBuilder
     */
    static PaymentRequestBuilder create(int merchantId, int amount, String currency, boolean isSandbox) {
        int env = isSandbox ?
                WalletConstants.ENVIRONMENT_TEST :
                WalletConstants.ENVIRONMENT_PRODUCTION;

        return new PaymentRequestBuilder(env, merchantId, amount, currency);
    }

    /**
     * Inicjalizuje obiekt PaymentsClient
     *
     * @param activity
     *      Activity
     * @return
     *      PaymentsClient
     */
    private PaymentsClient getPaymentsClient(Activity activity) {
        // A new PaymentsClient is made on each call, bound to the given activity and this object's
        // environment.
        return Wallet.getPaymentsClient(activity,
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(environment)
                        .build());
    }

    /**
     * Formatowanie kwoty do ciągu znaków.
     *
     * @param amount
     *      int
     * @return
     *      String
     */
    private String formatAmount(int amount) {
        // Divides by 100 and fixes two decimals, e.g. 1999 gives "19.99", 500 gives "5.00" and
        // -150 gives "-1.50". Division by 100 always ends and leaves at most two decimals, so
        // divide needs no rounding mode and HALF_EVEN never has digits to drop.
        return new BigDecimal(amount)
                .divide(new BigDecimal(100d))
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

    /**
     * Rozwiązywanie akcji wywoływanej w chwili kiedy oczekiwaliśmy na reakcję klienta.
     *
     * @param resultCode
     *      int
     * @param data
     *      Intent
     */
    void handleActivityResult(int resultCode, Intent data, PaymentCallback callback) {
        String token;

        // Result codes other than these three call no callback, so the activity stays open with
        // nothing reported.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The tokenization token is decoded with Base64Codec, and the decoded bytes, read
                // with the platform default charset, are parsed into the PaymentToken passed to
                // the callback.
                token = PaymentData.getFromIntent(data)
                        .getPaymentMethodToken()
                        .getToken();

                callback.onPaymentDataRequestSuccess(
                        PaymentToken.parse(
                                new String(
                                        Base64Codec.decode(token.getBytes())
                                )
                        )
                );
                break;
            case Activity.RESULT_CANCELED:
                callback.onPaymentDataRequestCanceled();
                break;
            // The status code is passed on as a plain int; GooglePayActivity turns it into an
            // error result.
            case AutoResolveHelper.RESULT_ERROR:
                callback.onPaymentDataRequestError(
                        AutoResolveHelper.getStatusFromIntent(data)
                                .getStatusCode());
                break;
        }
    }

    /**
     * Inicjalizacja kreatora zapytania o autoryzacje.
     *
     * @param activity
     *      Activity
     */
    void loadPaymentData(Activity activity) {
        // The task's outcome comes back to the activity's onActivityResult with request code 777,
        // which isRequestCode must match.
        AutoResolveHelper.resolveTask(
                getPaymentsClient(activity).loadPaymentData(buildPaymentDataRequest(buildTransactionInfo())),
                activity,
                777
        );
    }

    boolean isRequestCode(int requestCode) {
        // Must stay equal to the code passed to resolveTask in loadPaymentData.
        return requestCode == 777;
    }
}
