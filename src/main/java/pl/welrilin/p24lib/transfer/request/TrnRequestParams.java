/*
 * Keeps a transaction token fixed at creation and a sandbox flag, false until the chained setter
 * changes it; TrnRequestUrl reads both to pick the base address and append the token.
 */
package pl.welrilin.p24lib.transfer.request;

public class TrnRequestParams {

    private final String token;
    private boolean sandbox;

    private TrnRequestParams(String token) {
        this.token = token;
    }

    public static TrnRequestParams create(String token) {
        return new TrnRequestParams(token);
    }

    public TrnRequestParams setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
        return this;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getToken() {
        return token;
    }
}
