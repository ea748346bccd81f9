/*
 * Passes a TransactionParams to the superclass constructor and adds a sandbox flag, false until
 * the chained setter changes it; getTransactionParams returns this same object.
 */
package pl.welrilin.p24lib.transfer.direct;

public class TrnDirectParams extends TransactionParams {

    private boolean sandbox;

    private TrnDirectParams(TransactionParams params) {
        super(params);
    }

    public static TrnDirectParams create(TransactionParams params) {
        return new TrnDirectParams(params);
    }

    public TrnDirectParams setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
        return this;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public TransactionParams getTransactionParams() {
        return this;
    }
}
