/*
 * Carries a list of PbnPaymentItemListModel entries. The list is stored by reference and can be
 * replaced through its setter, and the class has no toString.
 */
package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.invoice.payment_details.PbnPaymentItemListModel;

public class PaymentListDto {
    private List<PbnPaymentItemListModel> pbnPaymentItemListModels;

    /**
     * No copy is made and null is accepted, so getPbnPaymentItemListModels returns exactly what
     * was passed here or to the setter.
     */
    public PaymentListDto(List<PbnPaymentItemListModel> pbnPaymentItemListModels) {
        this.pbnPaymentItemListModels = pbnPaymentItemListModels;
    }

    public List<PbnPaymentItemListModel> getPbnPaymentItemListModels() {
        return pbnPaymentItemListModels;
    }

    public void setPbnPaymentItemListModels(List<PbnPaymentItemListModel> pbnPaymentItemListModels) {
        this.pbnPaymentItemListModels = pbnPaymentItemListModels;
    }
}
