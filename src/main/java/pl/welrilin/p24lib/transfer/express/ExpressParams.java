package pl.welrilin.p24lib.transfer.express;

public class ExpressParams {

    private final String url;

    private ExpressParams(String url) {
        this.url = url;
    }

    public static ExpressParams create(String url) {
        return new ExpressParams(url);
    }

    public String getUrl() {
        return url;
    }
}
