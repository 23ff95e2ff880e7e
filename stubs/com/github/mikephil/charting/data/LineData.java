package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stands in for MPAndroidChart (not served): the lines of one chart and the x bounds of all
 * their points (0 when there are none).
 */
public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return this.dataSets;
    }

    public int getDataSetCount() {
        return this.dataSets.size();
    }

    public float getXMin() {
        return this.bound(false);
    }

    public float getXMax() {
        return this.bound(true);
    }

    /**
     * Recomputed on every call, whereas the library caches the bounds and updates them on
     * notifyDataChanged.
     */
    private float bound(boolean max) {
        Float result = null;
        for (ILineDataSet set : this.dataSets) {
            for (Entry e : set.getValues()) {
                float v = e.getX();
                if (result == null || (max ? v > result : v < result)) {
                    result = v;
                }
            }
        }
        return result == null ? 0 : result;
    }
}
