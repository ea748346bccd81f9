package pl.welrilin.p24lib.sms;

/**
 * Implementations receive the whole SMS body and return false when it holds no password.
 */
public interface AutoFillListener {
    /**
     * @return true, gdy w treści SMS znaleziono hasło
     */
    boolean onSmsText(String body);
}
