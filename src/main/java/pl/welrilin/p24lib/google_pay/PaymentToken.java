/*
 * Wraps a token string unchanged; parse does no validation, and toString returns the same value.
 */
package pl.welrilin.p24lib.google_pay;

class PaymentToken {

    private final String value;

    private PaymentToken(String value) {
        this.value = value;
    }

    static PaymentToken parse(String value) {
        return new PaymentToken(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
