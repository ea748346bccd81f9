/*
 * Holds the library's user-visible Polish texts as public constants: dialog buttons, and titles
 * and messages for password entry, saving bank login data, SMS permission, connection and
 * certificate errors, loading, and stopping a transaction or card registration.
 */
package pl.welrilin.p24lib.texts;

/**
 * Teksty biblioteki.
 */
public class Strings {
    /**
     * Zezwól, Nigdy and Nie teraz read as allow, never and not now.
     */
    public static final String BUTTON_ALLOW = "Zezwól";
    public static final String BUTTON_NEVER = "Nigdy";
    public static final String BUTTON_NOT_NOW = "Nie teraz";
    public static final String BUTTON_OK = "OK";
    public static final String ENTER_PASSWORD_TITLE = "Podaj hasło";
    public static final String SHOW_PASSWORD = "Pokaż hasło";
    public static final String PASSWORD_FROM_SMS_PASTED = "Wklejono hasło z SMS";
    public static final String SAVE_CREDENTIALS_TITLE = "Zapamiętywanie danych logowania";
    public static final String SAVE_CREDENTIALS_MESSAGE = "Czy zapamiętywać dane logowania do banku na tym urządzeniu?";
    public static final String SMS_PERMISSION_TITLE = "Hasła z SMS";
    public static final String SMS_PERMISSION_MESSAGE = "Zezwolić na odczyt SMS, aby hasła z banku były wklejane automatycznie?";
    public static final String CONNECTION_ERROR_TITLE = "Błąd połączenia";
    public static final String CONNECTION_ERROR_MESSAGE = "Nie udało się połączyć z serwerem płatności.";
    /**
     * ProgressDialogHelper shows this as the message of its loading dialog.
     */
    public static final String LOADING_MESSAGE = "Ładowanie...";
    /**
     * okText and BUTTON_OK hold the same text but are separate constants, so editing one does not
     * change the other.
     */
    public static final String okText = "OK";
    public static final String cancelText = "Anuluj";
    public static final String proceedText = "Kontynuuj";
    public static final String confirmCancelTitle = "Przerwanie transakcji";
    public static final String confirmCancelMessage = "Czy na pewno przerwać transakcję?";
    /**
     * Tak and Nie are yes and no, the answers to confirmCancelMessage.
     */
    public static final String confirmCancelPositive = "Tak";
    public static final String confirmCancelNegative = "Nie";
    public static final String sslErrorTitle = "Błąd certyfikatu";
    public static final String sslErrorMessage = "Nie można potwierdzić bezpieczeństwa połączenia ze stroną.";
    public static final String registerCardTitle = "Rejestracja karty";
    public static final String registerCardCancelTitle = "Przerwanie rejestracji karty";
}
