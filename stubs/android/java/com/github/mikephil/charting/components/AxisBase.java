// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: called members only, simple drawing.
package com.github.mikephil.charting.components;

/** Axis settings; the stand-in chart uses only the range and never draws labels or lines. */
public class AxisBase extends ComponentBase {
    private float minimum = Float.NaN;
    private float maximum = Float.NaN;

    public void setDrawLabels(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }

    /** NaN when not set. */
    public float getAxisMinimum() {
        return minimum;
    }

    /** NaN when not set. */
    public float getAxisMaximum() {
        return maximum;
    }
}
