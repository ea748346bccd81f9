// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    private static PaymentData nextPaymentData;

    PaymentsClient() {
    }

    public static void setNextPaymentData(PaymentData paymentData) {
        nextPaymentData = paymentData;
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        // The request is ignored, and each payment is handed out once.
        PaymentData paid = nextPaymentData;
        nextPaymentData = null;
        return Tasks.forResult(paid);
    }
}
