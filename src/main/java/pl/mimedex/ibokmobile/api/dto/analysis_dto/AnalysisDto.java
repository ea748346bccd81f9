/*
 * Carries a list of analysis models that is fixed at construction, since there is no setter, and
 * can be printed for inspection.
 */
package pl.mimedex.ibokmobile.api.dto.analysis_dto;

import java.util.List;

import pl.mimedex.ibokmobile.model.analysis.AnalysisModel;

public class AnalysisDto {
    private List<AnalysisModel> analysisModels;

    /**
     * The list is stored by reference, so later changes to the caller's list are seen here.
     */
    public AnalysisDto(List<AnalysisModel> analysisModels) {
        this.analysisModels = analysisModels;
    }

    public List<AnalysisModel> getAnalysisModels() {
        return analysisModels;
    }

    /**
     * Builds the text from the list's own toString, so a null list prints as analysisModels=null.
     */
    @Override
    public String toString() {
        return "AnalysisDto{" +
                "analysisModels=" + analysisModels +
                '}';
    }
}
