package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stands in for MPAndroidChart (not served): an axis's range, labels and formatter, stored for
 * the chart.
 */
public class AxisBase extends ComponentBase {
    public float mAxisMinimum;
    public float mAxisMaximum;
    public int labelCount;
    public boolean forceLabels;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public ValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        this.mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        this.setAxisMinimum(min);
    }

    public void setAxisMaxValue(float max) {
        this.setAxisMaximum(max);
    }

    /**
     * Stored as given, whereas the library clamps the count to the range 2 through 25.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setDrawGridLines(boolean draw) {
        this.drawGridLines = draw;
    }

    public void setDrawAxisLine(boolean draw) {
        this.drawAxisLine = draw;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return this.valueFormatter;
    }
}
