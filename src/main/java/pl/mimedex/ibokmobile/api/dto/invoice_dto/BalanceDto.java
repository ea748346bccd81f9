package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import pl.mimedex.ibokmobile.model.invoice.BalanceModel;

public class BalanceDto {
    /**
     * The field shares its type's name, which hides the type name inside this class.
     */
    private BalanceModel BalanceModel;

    public BalanceDto(BalanceModel BalanceModel) {
        this.BalanceModel = BalanceModel;
    }

    public BalanceModel getBalanceModel() {
        return BalanceModel;
    }
}
