// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.animation;

public enum Easing {
    /**
     * Only EaseInOutBack exists here; the library has many easings.
     */
    EaseInOutBack
}
