/*
 * Wraps an untyped reporting data map, keeping the given reference and returning it unchanged.
 */
package pl.mimedex.ibokmobile.api.dto.reporting_dto;

import java.util.HashMap;

public class ReportingDataDto {
    private HashMap data;

    public ReportingDataDto(HashMap data) {
        this.data = data;
    }

    public HashMap getData() {
        return data;
    }
}
