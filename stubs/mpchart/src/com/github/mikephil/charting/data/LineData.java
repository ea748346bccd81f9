// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.data;

public class LineData {

    /**
     * Discards the set; MPAndroidChart stores it.
     */
    public void addDataSet(LineDataSet set) {
    }
}
