/*
 * Sorts one untyped value into an Integer field or a HashMap field, depending on its runtime type.
 * Either field can later be overwritten through its setter.
 */
package pl.mimedex.ibokmobile.api.dto.invoice_dto;

import java.util.HashMap;

public class InvoiceDataDto {
    private Integer integerData;
    private HashMap data;

    /**
     * A value that is neither an Integer nor a HashMap, including null, leaves both fields null.
     * For example, passing a HashMap gives getData() as that map and getIntegerData() as null.
     */
    public InvoiceDataDto(Object dataObject) {
        if (dataObject instanceof Integer)
            this.integerData = (Integer) dataObject;
        if (dataObject instanceof HashMap)
            this.data = (HashMap) dataObject;

    }

    public HashMap getData() {
        return data;
    }

    public void setData(HashMap data) {
        this.data = data;
    }

    public Integer getIntegerData() {
        return integerData;
    }

    public void setIntegerData(Integer integerData) {
        this.integerData = integerData;
    }
}
