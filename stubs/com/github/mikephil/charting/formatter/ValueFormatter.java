package com.github.mikephil.charting.formatter;

/**
 * Stands in for MPAndroidChart (not served): the base of the value formatters an axis is given.
 */
public abstract class ValueFormatter {
    /**
     * Abstract here; the library's version returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
