/*
 * Sorts one untyped value into an Integer field or a HashMap field, depending on its runtime type.
 * Either field can be overwritten later.
 */
package pl.mimedex.ibokmobile.api.dto.logout_dto;

import java.util.HashMap;

public class LogoutDataDto {
    private Integer integerData;
    private HashMap data;

    /**
     * Only one branch can match, because no object is both an Integer and a HashMap. A null or
     * other value leaves both fields null. For example, passing 0 sets integerData to 0.
     */
    public LogoutDataDto(Object dataObject) {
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
