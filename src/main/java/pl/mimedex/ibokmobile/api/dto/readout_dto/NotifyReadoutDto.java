package pl.mimedex.ibokmobile.api.dto.readout_dto;

import pl.mimedex.ibokmobile.model.readout.LastReadoutModel;

public class NotifyReadoutDto {
    private LastReadoutModel lastReadoutModels;

    /**
     * Holds a single model despite the plural name, with no null check.
     */
    public NotifyReadoutDto(LastReadoutModel lastReadoutModels) {
        this.lastReadoutModels = lastReadoutModels;
    }

    public LastReadoutModel getLastReadoutModels() {
        return lastReadoutModels;
    }

    public void setLastReadoutModels(LastReadoutModel lastReadoutModels) {
        this.lastReadoutModels = lastReadoutModels;
    }
}
