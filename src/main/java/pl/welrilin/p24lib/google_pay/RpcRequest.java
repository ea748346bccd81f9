/*
 * Wraps a transaction token; create stores it as given, and toString returns it unchanged.
 */
package pl.welrilin.p24lib.google_pay;

class RpcRequest {

    private final String trnToken;

    private RpcRequest(String trnToken) {
        this.trnToken = trnToken;
    }

    static RpcRequest create(String trnToken) {
        return new RpcRequest(trnToken);
    }

    @Override
    public String toString() {
        return trnToken;
    }
}
