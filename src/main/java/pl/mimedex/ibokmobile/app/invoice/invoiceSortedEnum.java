/*
 * The three invoice list filters that InvoiceFragment records in actualSort and applies in
 * sortInvoices.
 */
package pl.mimedex.ibokmobile.app.invoice;

enum invoiceSortedEnum{
    all,
    paid,
    unpaid
}
