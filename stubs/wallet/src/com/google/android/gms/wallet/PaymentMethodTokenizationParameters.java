// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationParameters {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Arguments are ignored here, unlike the real builder.
         */
        public Builder setPaymentMethodTokenizationType(int type) {
            return this;
        }

        public Builder addParameter(String name, String value) {
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return new PaymentMethodTokenizationParameters();
        }
    }
}
