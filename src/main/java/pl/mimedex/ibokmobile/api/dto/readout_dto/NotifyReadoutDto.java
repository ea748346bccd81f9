/*
 * Wraps one LastReadoutModel that is set in the constructor and can be replaced later through its
 * setter.
 */
package pl.mimedex.ibokmobile.api.dto.readout_dto;

import pl.mimedex.ibokmobile.model.readout.LastReadoutModel;

public class NotifyReadoutDto {
    private LastReadoutModel lastReadoutModel;

    /**
     * Holds a single model, with no null check.
     */
    public NotifyReadoutDto(LastReadoutModel lastReadoutModel) {
        this.lastReadoutModel = lastReadoutModel;
    }

    public LastReadoutModel getLastReadoutModel() {
        return lastReadoutModel;
    }

    /**
     * Replaces the held model. Passing null here is accepted as well, which clears the reference.
     */
    public void setLastReadoutModel(LastReadoutModel lastReadoutModel) {
        this.lastReadoutModel = lastReadoutModel;
    }
}
