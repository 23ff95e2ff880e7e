package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart (not served): one chart point.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
