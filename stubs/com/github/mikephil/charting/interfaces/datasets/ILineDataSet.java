package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stands in for MPAndroidChart (not served): a line's points, as LineData reads them.
 */
public interface ILineDataSet {
    List<Entry> getValues();
}
