/*
 * Serializable value object carrying merchant id, amount and currency code into GooglePayActivity
 * through an Intent; create sets those three, and setSandbox, which returns the same object for
 * chaining, sets the environment flag.
 */
package pl.welrilin.p24lib.google_pay;

import java.io.Serializable;

public class GooglePayParams implements Serializable {

    private int merchantId;
    private int amount;
    private String currency;
    /**
     * Stays false unless setSandbox is called, which selects the production Google Pay environment
     * and RPC URL.
     */
    private boolean isSandbox;

    private GooglePayParams(int merchantId, int amount, String currency) {
        super();

        this.merchantId = merchantId;
        this.amount = amount;
        this.currency = currency;
    }

    public static GooglePayParams create(int merchantId, int amount, String currency) {
        return new GooglePayParams(merchantId, amount, currency);
    }

    int getAmount() {
        return this.amount;
    }

    String getCurrency() {
        return this.currency;
    }

    int getMerchantId() {
        return this.merchantId;
    }

    boolean isSandbox() {
        return isSandbox;
    }

    /**
     *
     * @param sandbox
     *  Czy jest to sandbox?
     * @return
     *  GooglePayParams
     */
    public GooglePayParams setSandbox(boolean sandbox) {
        this.isSandbox = sandbox;
        return this;
    }
}
