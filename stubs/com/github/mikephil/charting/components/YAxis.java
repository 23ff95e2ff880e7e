package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart (not served): a y axis with its zero line and bottom space.
 */
public class YAxis extends AxisBase {
    public boolean drawZeroLine;
    /**
     * The library's default is 10 percent.
     */
    public float spaceBottom;

    public void setDrawZeroLine(boolean draw) {
        this.drawZeroLine = draw;
    }

    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }
}
