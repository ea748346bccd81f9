/*
 * Holds the RPC endpoint address, chosen once by the sandbox flag from two P24Keys constants;
 * toString returns it for GooglePayRpcTask to pass to HttpClient.connect.
 */
package pl.welrilin.p24lib.google_pay;

import pl.welrilin.p24lib.util.P24Keys;

class GooglePayRpcUrl {

    private String value;

    private GooglePayRpcUrl(String value) {
        this.value = value;
    }

    /**
     *
     * @param sandbox
     *      bool
     * @return
     *      GooglePayRpcUrl
     */
    static GooglePayRpcUrl forMode(boolean sandbox) {
        return new GooglePayRpcUrl(
                sandbox ? P24Keys.GP_RPC_URL_SANDBOX.toString() : P24Keys.GP_RPC_URL.toString()
        );
    }

    @Override
    public String toString() {
        return this.value;
    }
}
