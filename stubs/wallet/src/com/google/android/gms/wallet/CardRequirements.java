// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import java.util.Collection;

public final class CardRequirements {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Setters ignore their arguments here; the real builder keeps them.
         */
        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            return this;
        }

        public CardRequirements build() {
            return new CardRequirements();
        }
    }
}
