/*
 * Calendar cell that keeps its parent class's drawing but forces its height to three fifths of its
 * measured width.
 */
package com.fendato.whoreact.model;

import android.content.Context;
import android.util.AttributeSet;

import com.p_v.flexiblecalendar.view.CircularEventCellView;

public class CalendarCellView extends CircularEventCellView {
    public CalendarCellView(Context context) {
        super(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first measure supplies the width. A cell 100 px wide gets 100*3/5 = 60 px, and the
        // second measure with EXACTLY fixes that height.
        int height = (getMeasuredWidth()*3)/5;
        int heightMeasureSpecInner = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecInner);
    }
}
