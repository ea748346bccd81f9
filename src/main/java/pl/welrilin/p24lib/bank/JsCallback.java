package pl.welrilin.p24lib.bank;

/**
 * Dane logowania przekazane przez skrypt banku (przez JsBridge).
 */
public interface JsCallback {
    void saveLogin(String id, String login);

    void saveCredentials(String id, String login, String password);

    void savePassword(String id, String password);

    /**
     * Unlike the others, this method gets the bank interface instead of an id.
     */
    void promptPassword(BankWebInterface webInterface);
}
