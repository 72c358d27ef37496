/*
 * LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller at a fixed speed,
 * so programmatic scrolls move at a rate set by MILLISECONDS_PER_INCH and the screen density.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 10f; //bigger = slower
    /**
     * Kept because a new scroller is built from a Context on every call.
     */
    private Context mContext;

    public CustomLinearLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            //This controls the direction in which smoothScroll looks
            //for your view
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing manager, so the direction follows its orientation and
                // reverse-layout setting.
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to
            //scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel
            (DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 10 / 480, about 0.021 ms per pixel. Denser screens get a
                // smaller value per pixel, so one inch of travel still takes 10 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
