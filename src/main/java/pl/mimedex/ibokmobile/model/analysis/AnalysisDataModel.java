/*
 * Holds one chart description that Gson reads from JSON: a title, a graph type string, a y-axis
 * label and a nested ChartData holding the series. Every field carries @Expose, so a Gson
 * configured to require that annotation still maps all of them.
 */
package pl.mimedex.ibokmobile.model.analysis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalysisDataModel {

    @SerializedName("chart_data")
    @Expose
    private ChartData chartData;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("graphtype")
    @Expose
    private String graphtype;
    @SerializedName("ylabel")
    @Expose
    private String ylabel;

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGraphtype() {
        return graphtype;
    }

    public void setGraphtype(String graphtype) {
        this.graphtype = graphtype;
    }

    public String getYlabel() {
        return ylabel;
    }

    public void setYlabel(String ylabel) {
        this.ylabel = ylabel;
    }


    public static class ChartData {

        /**
         * Only the JSON key "2019" is mapped, so a series under any other key is ignored. The list
         * stays null when that key is absent.
         */
        @SerializedName("2019")
        @Expose
        private List<Integer> values2019 = null;

        public List<Integer> getValues2019() {
            return values2019;
        }

        public void setValues2019(List<Integer> values2019) {
            this.values2019 = values2019;
        }

    }
}
