/*
 * Wraps an untyped readout data map, keeping the given reference as is.
 */
package pl.mimedex.ibokmobile.api.dto.readout_dto;

import java.util.HashMap;

public class ReadoutDataDto {
    private HashMap data;

    public ReadoutDataDto(HashMap data) {
        this.data = data;
    }

    public HashMap getData() {
        return data;
    }
}
