/*
 * Callbacks that InvoiceAdapter calls for taps on a row and its PDF, pay and cancel areas, with
 * the invoice and its shown position.
 */
package pl.mimedex.ibokmobile.app.adapter;

import pl.mimedex.ibokmobile.model.invoice.InvoiceItemListModel;

public interface InvoiceItemClickListener {
    void onItemClick(InvoiceItemListModel invoice, int position);

    void onItemPdfClick(InvoiceItemListModel invoice, int position);

    void onItemPayClick(InvoiceItemListModel invoice, int position);

    void onItemCancelPayClick(InvoiceItemListModel invoice, int position);
}
