/*
 * Outcomes of a payment cancellation, which transactionCancelResult receives as events to choose
 * its snackbar.
 */
package pl.mimedex.ibokmobile.app.invoice;

public enum TransactionCanceledResultEnum {
    done,
    notFound,
    error
}
