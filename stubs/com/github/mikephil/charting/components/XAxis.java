package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart (not served): the x axis and where it is placed.
 */
public class XAxis extends AxisBase {
    /**
     * Null here; the library defaults to TOP.
     */
    public XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
