// Stand-in for the flexible calendar widget (com.p_v.flexiblecalendar), written from the app's calls: called members only.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.p_v.flexiblecalendar.entity.CalendarEvent;

import java.util.List;

/**
 * One cell of the month grid (a day or a weekday name). The calendar sets the text, isSelected()
 * for the selected day and the day's events; a selected cell gets a round highlight.
 */
public class BaseCellView extends TextView {
    /** Cell types passed to FlexibleCalendarView.CalendarView.getCellView. */
    public static final int TODAY = 1;
    public static final int SELECTED = 2;
    public static final int REGULAR = 3;
    public static final int SELECTED_TODAY = 4;
    public static final int OUTSIDE_MONTH = 5;

    private final Paint highlight = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseCellView(Context context) {
        this(context, null);
    }

    public BaseCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        highlight.setColor(0x3300897B);
    }

    /** The day's events (null or empty for none); shown by subclasses. */
    public void setEvents(List<? extends CalendarEvent> events) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 2, highlight);
        }
        super.onDraw(canvas);
    }
}
