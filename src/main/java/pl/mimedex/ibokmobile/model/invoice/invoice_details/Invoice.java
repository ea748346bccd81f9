package pl.mimedex.ibokmobile.model.invoice.invoice_details;

/**
 * Invoice details; no member is read yet (its parts are Position.Pw and Position.Suma).
 */
public class Invoice {
}
