/*
 * Sorts one untyped value into an Integer field or a HashMap field, depending on its runtime type.
 */
package pl.mimedex.ibokmobile.api.dto.home_dto;

import java.util.HashMap;

public class HomeDataDto {
    private Integer integerData;
    private HashMap data;

    /**
     * At most one field is set. An Integer fills integerData, a HashMap fills data, and any other
     * value or null leaves both null. For example, passing 5 gives getIntegerData() == 5 and
     * getData() == null.
     */
    public HomeDataDto(Object dataObject) {
        if (dataObject instanceof Integer)
            this.integerData = (Integer) dataObject;
        // Subclasses of HashMap, such as LinkedHashMap, also pass this test and are stored as
        // data.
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
