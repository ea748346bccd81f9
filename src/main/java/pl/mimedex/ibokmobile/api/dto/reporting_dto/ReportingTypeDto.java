/*
 * Wraps one ReportingTypeModel that is set at construction and can be replaced through its setter.
 */
package pl.mimedex.ibokmobile.api.dto.reporting_dto;

import pl.mimedex.ibokmobile.model.reporting.ReportingTypeModel;

public class ReportingTypeDto {
    private ReportingTypeModel reportingTypeModel;

    public ReportingTypeDto(ReportingTypeModel reportingTypeModel) {
        this.reportingTypeModel = reportingTypeModel;
    }

    public ReportingTypeModel getReportingTypeModel() {
        return reportingTypeModel;
    }

    public void setReportingTypeModel(ReportingTypeModel reportingTypeModel) {
        this.reportingTypeModel = reportingTypeModel;
    }


}
