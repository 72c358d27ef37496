// Stand-in for the flexible calendar widget (com.p_v.flexiblecalendar), written from the app's calls: called members only.
package com.p_v.flexiblecalendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.p_v.flexiblecalendar.entity.CalendarEvent;
import com.p_v.flexiblecalendar.entity.SelectedDateItem;
import com.p_v.flexiblecalendar.view.BaseCellView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month grid: one row of weekday names and six rows of seven day cells (days of the neighbouring
 * months fill the first and last row). Cells come from the app's CalendarView when one is set; days
 * of the shown month get the events the EventDataProvider returns for them, asked again on every
 * layout pass of the window (as a calendar asks when it lays out its cells). Tapping a day of the
 * shown month selects it and reports it; a horizontal swipe shows the next or previous month, selects
 * its first day and reports the change. Months are 0-based as in java.util.Calendar.
 */
public class FlexibleCalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        /** direction: 1 = to a later month, -1 = to an earlier one. */
        void onMonthChange(int year, int month, int direction);
    }

    public interface OnDateClickListener {
        void onDateClick(int year, int month, int day);
    }

    public interface EventDataProvider {
        List<CalendarEvent> getEventsForTheDay(int year, int month, int day);
    }

    /** Supplies the cells; cellType is one of the BaseCellView constants. */
    public interface CalendarView {
        BaseCellView getCellView(int position, View convertView, ViewGroup parent, int cellType);

        BaseCellView getWeekdayCellView(int position, View convertView, ViewGroup parent);

        String getDayOfWeekDisplayValue(int dayOfWeek, String defaultValue);
    }

    private CalendarView calendarView;
    private EventDataProvider eventDataProvider;
    private OnMonthChangeListener onMonthChangeListener;
    private OnDateClickListener onDateClickListener;
    private SelectedDateItem selected;
    private int shownYear;
    private int shownMonth;
    private final GestureDetector swipeDetector;
    private final List<BaseCellView> dayCells = new ArrayList<>();
    private final List<int[]> dayDates = new ArrayList<>();
    private final ViewTreeObserver.OnGlobalLayoutListener eventsRefresher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            refreshEvents();
        }
    };

    public FlexibleCalendarView(Context context) {
        this(context, null);
    }

    public FlexibleCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        shownYear = today.get(Calendar.YEAR);
        shownMonth = today.get(Calendar.MONTH);
        selected = new SelectedDateItem(shownYear, shownMonth, today.get(Calendar.DAY_OF_MONTH));
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    moveToNextMonth();
                } else {
                    moveToPreviousMonth();
                }
                return true;
            }
        });
        render();
    }

    public void setCalendarView(CalendarView calendarView) {
        this.calendarView = calendarView;
        render();
    }

    public void setEventDataProvider(EventDataProvider eventDataProvider) {
        this.eventDataProvider = eventDataProvider;
        render();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    public SelectedDateItem getSelectedDateItem() {
        return selected;
    }

    public void moveToNextMonth() {
        moveMonth(1);
    }

    public void moveToPreviousMonth() {
        moveMonth(-1);
    }

    /** Asks the event provider again for the shown month's days. */
    public void refresh() {
        refreshEvents();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(eventsRefresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(eventsRefresher);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        swipeDetector.onTouchEvent(ev);
        return true;
    }

    private void moveMonth(int direction) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth, 1);
        c.add(Calendar.MONTH, direction);
        shownYear = c.get(Calendar.YEAR);
        shownMonth = c.get(Calendar.MONTH);
        selected = new SelectedDateItem(shownYear, shownMonth, 1);
        render();
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(shownYear, shownMonth, direction);
        }
    }

    private void selectDay(int year, int month, int day) {
        selected = new SelectedDateItem(year, month, day);
        render();
        if (onDateClickListener != null) {
            onDateClickListener.onDateClick(year, month, day);
        }
    }

    /** Rebuilds the grid for the shown month (cells are made anew each time). */
    private void render() {
        removeAllViews();
        dayCells.clear();
        dayDates.clear();
        Calendar today = Calendar.getInstance();
        int firstDayOfWeek = today.getFirstDayOfWeek();
        String[] weekdayNames = new DateFormatSymbols().getShortWeekdays();

        LinearLayout header = newRow();
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            // This stub passes null as convertView and makes every weekday and day cell anew on
            // each render. The library's grid adapters instead hand the CalendarView a recycled
            // cell when one is available.
            BaseCellView cell = calendarView == null ? null : calendarView.getWeekdayCellView(i, null, header);
            if (cell == null) {
                cell = new BaseCellView(getContext());
            }
            String name = weekdayNames[dayOfWeek];
            cell.setText(calendarView == null ? name : calendarView.getDayOfWeekDisplayValue(dayOfWeek, name));
            header.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(shownYear, shownMonth, 1);
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        LinearLayout row = null;
        for (int position = 0; position < 42; position++) {
            if (position % 7 == 0) {
                row = newRow();
            }
            final int y = day.get(Calendar.YEAR);
            final int m = day.get(Calendar.MONTH);
            final int d = day.get(Calendar.DAY_OF_MONTH);
            boolean inMonth = m == shownMonth;
            boolean isToday = y == today.get(Calendar.YEAR) && m == today.get(Calendar.MONTH)
                    && d == today.get(Calendar.DAY_OF_MONTH);
            boolean isSelected = inMonth && y == selected.getYear() && m == selected.getMonth() && d == selected.getDay();
            int cellType = !inMonth ? BaseCellView.OUTSIDE_MONTH
                    : isSelected && isToday ? BaseCellView.SELECTED_TODAY
                    : isSelected ? BaseCellView.SELECTED
                    : isToday ? BaseCellView.TODAY : BaseCellView.REGULAR;
            // As with the weekday cells, convertView is always null here, so a CalendarView
            // written for the library never gets a cell back for reuse.
            BaseCellView cell = calendarView == null ? null : calendarView.getCellView(position, null, row, cellType);
            if (cell == null) {
                cell = new BaseCellView(getContext());
            }
            cell.setText(String.valueOf(d));
            cell.setSelected(isSelected);
            cell.setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
            dayCells.add(cell);
            dayDates.add(new int[]{y, m, d});
            if (inMonth) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDay(y, m, d);
                    }
                });
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        refreshEvents();
    }

    /** Gives each day cell of the shown month the provider's events for its day. */
    private void refreshEvents() {
        for (int i = 0; i < dayCells.size(); i++) {
            int[] d = dayDates.get(i);
            dayCells.get(i).setEvents(d[1] == shownMonth && eventDataProvider != null
                    ? eventDataProvider.getEventsForTheDay(d[0], d[1], d[2]) : null);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
