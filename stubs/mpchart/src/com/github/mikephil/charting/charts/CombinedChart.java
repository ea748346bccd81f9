// Stand-in for MPAndroidChart (not served by the registry): only what AnalysisFragment calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;

/**
 * In this stub the class extends View. In MPAndroidChart, CombinedChart is a ViewGroup through its
 * Chart base and also has one-argument and three-argument constructors.
 */
public class CombinedChart extends View {

    public enum DrawOrder { BAR, BUBBLE, CANDLE, LINE, SCATTER }

    public static class Description {

        public void setEnabled(boolean enabled) {
        }
    }

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CombinedData data;
    /**
     * MPAndroidChart's default here is "No chart data available."
     */
    private String noDataText = "No data";
    private int noDataTextColor = Color.BLACK;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * This does nothing in this stub, and neither do the grid, shadow, highlight and draw-order
     * setters. MPAndroidChart applies them when rendering.
     */
    public void animateY(int durationMillis, Easing easing) {
    }

    public void setDrawOrder(DrawOrder[] order) {
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the first bar data set is drawn, as plain scaled bars with value and axis labels.
        // MPAndroidChart renders every data type in the CombinedData.
        BarDataSet set = data == null || data.getBarData() == null || data.getBarData().getDataSets().isEmpty()
                ? null : data.getBarData().getDataSets().get(0);
        if (set == null || set.getEntryCount() == 0) {
            paint.setColor(noDataTextColor);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        int n = set.getEntryCount();
        float max = 0;
        for (int i = 0; i < n; i++)
            max = Math.max(max, set.getEntryForIndex(i).getY());
        float text = paint.getTextSize(), slot = getWidth() / (float) n, base = getHeight() - 3.5f * text;
        float half = slot * data.getBarData().getBarWidth() / 2;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = (i + 0.5f) * slot, top = base - (max > 0 ? e.getY() / max : 0) * (base - 2 * text);
            paint.setColor(set.getColor());
            canvas.drawRect(x - half, top, x + half, base, paint);
            paint.setColor(Color.DKGRAY);
            String value = data.getValueFormatter().getFormattedValue(e.getY());
            paint.setTextSize(Math.min(text, text * 0.95f * slot / paint.measureText(value)));
            canvas.drawText(value, x, top - text / 2, paint);
            paint.setTextSize(text);
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), x, base + 1.5f * text, paint);
        }
        paint.setColor(set.getColor());
        canvas.drawText("\u25A0 " + set.getLabel(), getWidth() / 2f, getHeight() - text / 2, paint);
    }
}
