/*
 * Accepts a value of any type and keeps it only when it is a List, so the stored list may stay
 * null.
 */
package pl.mimedex.ibokmobile.api.dto.home_dto;

import java.util.List;

public class HomeCustomerSpinnerDto {
    private List list;

    public HomeCustomerSpinnerDto(Object listObject) {
        // Any other type, or null, fails the instanceof test and leaves list null, so callers of
        // getList must handle null.
        if (listObject instanceof List)
            this.list = (List) listObject;
    }

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }
}
