/*
 * Serializable transfer outcome with one flag; only classes in this package can create it.
 */
package pl.welrilin.p24lib.transfer;

import java.io.Serializable;

public class TransferResult implements Serializable {

    private final boolean success;

    TransferResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
