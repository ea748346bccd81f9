/*
 * Wraps one raw, untyped HashMap given to the constructor and returns that same reference from its
 * getter, with no setter to replace it.
 */
package pl.mimedex.ibokmobile.api.dto.analysis_dto;

import java.util.HashMap;

public class AnalysisDataDto {
    private HashMap dataMap;

    public AnalysisDataDto(HashMap dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * The map is not copied, so changes made through the returned map also show up in this object.
     */
    public HashMap getDataMap() {
        return dataMap;
    }
}
