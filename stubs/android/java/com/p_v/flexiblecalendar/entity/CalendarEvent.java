// Stand-in for the flexible calendar widget (com.p_v.flexiblecalendar), written from the app's calls: called members only.
package com.p_v.flexiblecalendar.entity;

/** An event mark on a day; color is a color resource id. */
public class CalendarEvent {
    private final int color;

    public CalendarEvent(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
