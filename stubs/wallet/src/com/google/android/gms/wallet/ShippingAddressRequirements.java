// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import java.util.Collection;

public final class ShippingAddressRequirements {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Country codes are ignored here.
         */
        public Builder addAllowedCountryCodes(Collection<String> countryCodes) {
            return this;
        }

        public ShippingAddressRequirements build() {
            return new ShippingAddressRequirements();
        }
    }
}
