/*
 * Holds one url with only a getter; no code in this class assigns it.
 */
package pl.welrilin.p24lib.transfer.express;

public class ExpressParams {

    private String url;

    public String getUrl() {
        return url;
    }
}
