package pl.welrilin.p24lib.google_pay;

/**
 * Rejestruje transakcję u sprzedawcy na podstawie tokenu Google Pay.
 */
public interface GooglePayTransactionRegistrar {

    /**
     * Answers through the callback, either with a transaction token or as cancelled.
     */
    void register(String token, GooglePayTransactionRegistrarCallback callback);

    interface GooglePayTransactionRegistrarCallback {
        void onTransactionRegistered(String trnToken);

        void onTransactionRegisterCanceled();
    }
}
