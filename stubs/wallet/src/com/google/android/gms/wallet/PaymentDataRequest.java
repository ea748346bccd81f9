// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import java.util.Collection;

/**
 * Every builder setter here ignores its argument and build() returns an empty request, unlike the
 * library's builder, which keeps these settings; PaymentsClient.loadPaymentData ignores the
 * request anyway.
 */
public final class PaymentDataRequest {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setPhoneNumberRequired(boolean required) {
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            return this;
        }

        public Builder addAllowedPaymentMethods(Collection<Integer> paymentMethods) {
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            return this;
        }

        public Builder setUiRequired(boolean required) {
            return this;
        }

        public PaymentDataRequest build() {
            return new PaymentDataRequest();
        }
    }
}
