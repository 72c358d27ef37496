// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: called members only, simple drawing.
package com.github.mikephil.charting.components;

/** A chart part that can be switched off (also the chart description). */
public class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
