/*
 * Carries a list of Invoice objects that is stored by reference, can be replaced through its
 * setter, and can be printed through toString.
 */
package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.invoice.invoice_details.Invoice;

public class InvoiceDto {
    private List<Invoice> invoiceDetails;

    public InvoiceDto(List<Invoice> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
    }

    public List<Invoice> getInvoiceDetails() {
        return invoiceDetails;
    }

    public void setInvoiceDetails(List<Invoice> invoiceDetails) {
        this.invoiceDetails = invoiceDetails;
    }

    /**
     * Each element is printed through its own toString, and a null list prints as
     * invoiceDetails=null.
     */
    @Override
    public String toString() {
        return "InvoiceDto{" +
                "invoiceDetails=" + invoiceDetails +
                '}';
    }
}
