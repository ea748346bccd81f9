/*
 * Immutable, serializable holder of a card's number, expiry month and year, and CVV, stored
 * exactly as given with no checks.
 */
package pl.welrilin.p24lib.card;

import java.io.Serializable;

public class CardData implements Serializable {

    /**
     * Number and CVV are strings, so leading zeros survive.
     */
    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvv;

    public CardData(String number, int expiryMonth, int expiryYear, String cvv) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }

    public String getNumber() {
        return number;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public String getCvv() {
        return cvv;
    }
}
