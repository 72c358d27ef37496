// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: called members only, simple drawing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float yMax;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public void setValueTextSize(float size) {
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public IBarDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Recomputes the largest value after the sets changed. */
    public void notifyDataChanged() {
        yMax = 0;
        for (IBarDataSet set : dataSets) {
            for (BarEntry e : set.getValues()) {
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    public float getYMax() {
        return yMax;
    }
}
