// Stand-in for the flexible calendar widget (com.p_v.flexiblecalendar), written from the app's calls: called members only.
package com.p_v.flexiblecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.p_v.flexiblecalendar.entity.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

/** A day cell that draws one small dot per event, in the event's colour, under the day number. */
public class CircularEventCellView extends BaseCellView {
    private final List<Integer> eventColors = new ArrayList<>();
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularEventCellView(Context context) {
        super(context);
    }

    public CircularEventCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularEventCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEvents(List<? extends CalendarEvent> events) {
        eventColors.clear();
        if (events != null) {
            for (CalendarEvent e : events) {
                eventColors.add(getContext().getColor(e.getColor()));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getResources().getDisplayMetrics().density * 2.5f;
        float x = getWidth() / 2f - (eventColors.size() - 1) * 1.5f * r;
        for (int color : eventColors) {
            dot.setColor(color);
            canvas.drawCircle(x, getHeight() - 2 * r, r, dot);
            x += 3 * r;
        }
    }
}
