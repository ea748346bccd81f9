// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class CombinedData {

    private BarData barData;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public void setData(BarData barData) {
        this.barData = barData;
    }

    public BarData getBarData() {
        return barData;
    }

    /**
     * Unlike MPAndroidChart, which spans all data types, this stub scans only bar entries and
     * starts from 0.
     */
    public float getXMax() {
        float max = 0;
        for (BarDataSet set : barData.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++)
                max = Math.max(max, set.getEntryForIndex(i).getX());
        return max;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
