package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stands in for MPAndroidChart (not served): one labelled line over the list of points it is
 * given (the list itself, not a copy). Style settings are only stored.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    public final String label;
    public Mode mode;
    public int color;
    public int fillColor;
    public int fillAlpha;
    public int circleColor;
    public float lineWidth;
    public float circleRadius;
    public float cubicIntensity;
    public boolean drawCircles;
    public boolean drawFilled;
    public boolean drawValues;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override
    public List<Entry> getValues() {
        return this.values;
    }

    public boolean removeEntry(int index) {
        this.values.remove(index);
        return true;
    }

    public void clear() {
        this.values.clear();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setFillAlpha(int alpha) {
        this.fillAlpha = alpha;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /**
     * Stored as given; the library caps the width at 10 and converts it from dp to pixels.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    /**
     * Stored as given; the library clamps the intensity to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) {
        this.cubicIntensity = intensity;
    }

    public void setDrawCircles(boolean draw) {
        this.drawCircles = draw;
    }

    public void setDrawFilled(boolean draw) {
        this.drawFilled = draw;
    }

    public void setDrawValues(boolean draw) {
        this.drawValues = draw;
    }

    public enum Mode {
        CUBIC_BEZIER
    }
}
