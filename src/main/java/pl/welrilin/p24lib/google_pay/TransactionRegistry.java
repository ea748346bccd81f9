/*
 * Static, synchronized map from generated ids to registrars: add returns a new id, get looks one
 * up and remove drops one entry mapped to that registrar.
 */
package pl.welrilin.p24lib.google_pay;

import java.util.HashMap;
import java.util.Map;

class TransactionRegistry {

    private static final Map<Integer, GooglePayTransactionRegistrar> registrars = new HashMap<>();
    private static int lastId;

    static synchronized int add(GooglePayTransactionRegistrar registrar) {
        // Pre-increment makes the first id 1, so 0 is never issued.
        registrars.put(++lastId, registrar);
        return lastId;
    }

    static synchronized GooglePayTransactionRegistrar get(int id) {
        return registrars.get(id);
    }

    static synchronized void remove(GooglePayTransactionRegistrar registrar) {
        registrars.values().remove(registrar);
    }
}
