// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from the app's calls: called members only, simple drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Keeps the chart data and draws each entry as a horizontal bar (one row per entry, from the left
 * edge, length = value within the left axis range or the largest value), on a grey full-length bar
 * when bar shadows are on. Touch/zoom settings are accepted and have no effect.
 */
public class HorizontalBarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ComponentBase description = new ComponentBase();
    private final Paint paint = new Paint();
    private BarData data;
    private boolean drawBarShadow;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    /**
     * The flag is ignored and no value labels are drawn at all, whereas MPAndroidChart uses it to
     * place each value label either past the end of its bar or inside it.
     */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /**
     * Ignored here, whereas MPAndroidChart stops drawing value labels once more entries than this
     * count are visible.
     */
    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored and no background is filled, unlike MPAndroidChart, which paints the grid area
     * behind the bars when this is on.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            return;
        }
        float min = Float.isNaN(axisLeft.getAxisMinimum()) ? 0 : axisLeft.getAxisMinimum();
        float max = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        // Only the first data set is drawn, unlike MPAndroidChart, which draws every set in the
        // data.
        IBarDataSet set = data.getDataSetByIndex(0);
        int rows = set.getValues().size();
        if (rows == 0 || max <= min) {
            return;
        }
        // Rows are spaced evenly by list order and each entry's x is ignored, whereas
        // MPAndroidChart places each bar at its entry's x position.
        float rowHeight = (float) getHeight() / rows;
        for (int i = 0; i < rows; i++) {
            BarEntry e = set.getValues().get(i);
            float top = i * rowHeight + rowHeight * 0.1f;
            float bottom = (i + 1) * rowHeight - rowHeight * 0.1f;
            if (drawBarShadow) {
                paint.setColor(0x20000000);
                canvas.drawRect(0, top, getWidth(), bottom, paint);
            }
            float fraction = Math.max(0, Math.min(1, (e.getY() - min) / (max - min)));
            paint.setColor(set.getColor());
            canvas.drawRect(0, top, getWidth() * fraction, bottom, paint);
        }
    }
}
