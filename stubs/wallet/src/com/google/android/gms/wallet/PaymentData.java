// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    static final String EXTRA_TOKEN = "paymentMethodToken";

    private final PaymentMethodToken paymentMethodToken;

    public PaymentData(String token) {
        paymentMethodToken = new PaymentMethodToken(token);
    }

    public static PaymentData getFromIntent(Intent data) {
        // A missing extra gives a null token here; Google Pay returns null instead.
        return new PaymentData(data.getStringExtra(EXTRA_TOKEN));
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public static final class PaymentMethodToken {

        private final String token;

        PaymentMethodToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
