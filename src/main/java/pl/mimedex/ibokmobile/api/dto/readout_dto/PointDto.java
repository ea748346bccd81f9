/*
 * Carries a list of PointModel entries by reference. The list can be replaced through its setter,
 * and the class has no toString.
 */
package pl.mimedex.ibokmobile.api.dto.readout_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.readout.PointModel;

public class PointDto {
    private List<PointModel> pointModels;

    public PointDto(List<PointModel> pointModels) {
        this.pointModels = pointModels;
    }

    public List<PointModel> getPointModels() {
        return pointModels;
    }

    public void setPointModels(List<PointModel> pointModels) {
        this.pointModels = pointModels;
    }


}
