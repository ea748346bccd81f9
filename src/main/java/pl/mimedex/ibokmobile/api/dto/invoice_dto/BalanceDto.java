/*
 * Wraps one BalanceModel that is set in the constructor and can only be read back afterwards,
 * because there is no setter.
 */
package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import pl.mimedex.ibokmobile.model.invoice.BalanceModel;

public class BalanceDto {
    private BalanceModel balanceModel;

    public BalanceDto(BalanceModel balanceModel) {
        this.balanceModel = balanceModel;
    }

    public BalanceModel getBalanceModel() {
        return balanceModel;
    }
}
