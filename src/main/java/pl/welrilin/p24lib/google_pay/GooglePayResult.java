/*
 * Serializable outcome that only this package can build, through its two factories; completed()
 * stores a null error.
 */
package pl.welrilin.p24lib.google_pay;

import java.io.Serializable;

public class GooglePayResult implements Serializable {

    private final String error;

    private GooglePayResult(String error) {
        this.error = error;
    }

    static GooglePayResult completed() {
        return new GooglePayResult(null);
    }

    static GooglePayResult error(String error) {
        return new GooglePayResult(error);
    }

    /**
     * Kod błędu; null, gdy płatność została zrealizowana.
     */
    public String getError() {
        return error;
    }
}
