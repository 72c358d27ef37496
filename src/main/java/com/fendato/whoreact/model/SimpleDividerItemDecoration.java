/*
 * Draws a thin divider after each row of a RecyclerView by painting a 1px-high rectangle across
 * the padded width, below every attached child except the last, after the rows themselves are
 * drawn.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fendato.whoreact.R;

/**
 * Draws a 1px line under every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.ColorDarkGray));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last attached child; with zero or one child the
        // loop does not run.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line sits just below the child's bottom margin, e.g. bottom 200 with margin 8
            // puts it from y 208 to 209.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + 1, mPaint);
        }
    }
}
