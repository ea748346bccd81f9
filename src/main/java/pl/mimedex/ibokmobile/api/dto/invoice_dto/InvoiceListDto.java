/*
 * Carries a list of InvoiceItemListModel entries that can be replaced through its setter and
 * printed through toString.
 */
package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.invoice.InvoiceItemListModel;

public class InvoiceListDto {
    /**
     * Although the name is singular, this field holds the whole list. The constructor and setter
     * both take it under the name invoiceModels.
     */
    private List<InvoiceItemListModel> invoice;

    public InvoiceListDto(List<InvoiceItemListModel> invoiceModels) {
        this.invoice = invoiceModels;
    }

    public List<InvoiceItemListModel> getInvoice() {
        return invoice;
    }

    public void setInvoice(List<InvoiceItemListModel> invoiceModels) {
        this.invoice = invoiceModels;
    }

    /**
     * A null list prints as invoice=null, and an empty list prints as invoice=[].
     */
    @Override
    public String toString() {
        return "InvoiceListDto{" +
                "invoice=" + invoice +
                '}';
    }
}
