package pl.mimedex.ibokmobile.model.invoice.payment_details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A missing status is null, so it never equals "0" and the payment does not continue.
 */
public class PbnPaymentItemListModel {

    /**
     * Invoice number, compared with InvoiceItemListModel's nd.
     */
    @SerializedName("invoices")
    @Expose
    private String invoices;
    /**
     * "0" means the payment may continue.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getInvoices() {
        return invoices;
    }

    public String getStatus() {
        return status;
    }
}
