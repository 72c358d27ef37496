// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: called members only, simple drawing.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
