package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stands in for MPAndroidChart (not served): the lines of one chart and the bounds of all their
 * points (0 when there are none).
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
        return this.bound(true, false);
    }

    public float getXMax() {
        return this.bound(true, true);
    }

    public float getYMin() {
        return this.bound(false, false);
    }

    public float getYMax() {
        return this.bound(false, true);
    }

    private float bound(boolean x, boolean max) {
        Float result = null;
        for (ILineDataSet set : this.dataSets) {
            for (Entry e : set.getValues()) {
                float v = x ? e.getX() : e.getY();
                if (result == null || (max ? v > result : v < result)) {
                    result = v;
                }
            }
        }
        return result == null ? 0 : result;
    }
}
