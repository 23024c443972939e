// Stand-in for the CalendarView library (com.haibin.calendarview), which cannot be had here: only the members
// the app uses, with the paintStyle of the build the app was written for.
package com.haibin.calendarview;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * Keeps just the date, scheme text, color and paint style; the library's Calendar also carries
 * lunar text, a scheme list and flags such as isCurrentDay.
 */
public final class Calendar implements Serializable {
    private int year, month, day, schemeColor;
    private String scheme;
    private Paint.Style paintStyle = Paint.Style.FILL;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public Paint.Style getPaintStyle() {
        return paintStyle;
    }

    public void setPaintStyle(Paint.Style paintStyle) {
        this.paintStyle = paintStyle;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month && ((Calendar) o).day == day;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
