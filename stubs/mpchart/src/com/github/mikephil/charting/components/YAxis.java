// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.components;

/**
 * Setters are ignored here; the library applies them.
 */
public class YAxis {

    public enum AxisDependency { LEFT }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }
}
