// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets = new ArrayList<>();
    /**
     * Defaults to 1 here; the library's default is 0.85.
     */
    private float barWidth = 1f;

    public void addDataSet(BarDataSet set) {
        dataSets.add(set);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
