// Stand-in for the flexible calendar widget (com.p_v.flexiblecalendar), written from the app's calls: called members only.
package com.p_v.flexiblecalendar.entity;

/** A date as the calendar reports it; month is 0-based as in java.util.Calendar. */
public class SelectedDateItem {
    private final int year;
    private final int month;
    private final int day;

    public SelectedDateItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
