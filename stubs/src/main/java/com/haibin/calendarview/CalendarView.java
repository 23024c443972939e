// Stand-in for the CalendarView library (com.haibin.calendarview), which cannot be had here: a View that
// draws one month (week bar, day numbers, today, scheme marks, the selected day) with the members the app
// calls. Paging selects today in the current month, else the 1st, as the library's default mode does.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws and selects within one month grid that always starts on Sunday, with no swiping between
 * months, so months change only through the scroll methods; the library's CalendarView pages
 * months with a swipeable pager.
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final int curYear, curMonth, curDay;
    private int year, month;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to View, so none of the library's own XML attributes, such as
     * colors, text sizes or the first day of the week, are read here.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        year = curYear;
        month = curMonth;
        selected = calendar(curYear, curMonth, curDay);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnCalendarSelectListener {
        /**
         * This stub never calls onCalendarOutOfRange, because it keeps no minimum or maximum date;
         * the library calls it when a date outside its set range is picked.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<String, Calendar>() : schemeDates;
        invalidate();
    }

    public void scrollToCurrent() {
        scrollToCalendar(curYear, curMonth, curDay);
    }

    public void scrollToPre() {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToNext() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    public void scrollToCalendar(int year, int month, int day) {
        if (year != this.year || month != this.month) {
            this.year = year;
            this.month = month;
            if (monthListener != null) monthListener.onMonthChange(year, month);
        }
        select(calendar(year, month, day), false);
    }

    private void showMonth(int y, int m) {
        year = y;
        month = m;
        if (monthListener != null) monthListener.onMonthChange(y, m);
        select(calendar(y, m, y == curYear && m == curMonth ? curDay : 1), false);
    }

    private void select(Calendar c, boolean isClick) {
        selected = c;
        invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(c, isClick);
    }

    private static Calendar calendar(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = resolveSize((int) ((40 + 6 * 56) * dp), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float rowHeight() {
        return (getHeight() - 40 * dp) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / 7f, rh = rowHeight(), top = 40 * dp;
        text.setTextSize(13 * dp);
        text.setTypeface(Typeface.DEFAULT);
        text.setColor(0xFF333333);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * i + cw / 2, top / 2 + 5 * dp, text);
        text.setTextSize(16 * dp);
        float r = Math.min(cw, rh) / 2 - 4 * dp;
        int first = firstColumn(), days = daysInMonth();
        for (int d = 1; d <= days; d++) {
            int cell = first + d - 1;
            float cx = cw * (cell % 7) + cw / 2, cy = top + rh * (cell / 7) + rh / 2;
            Calendar scheme = schemes.get(calendar(year, month, d).toString());
            boolean isSelected = selected.getYear() == year && selected.getMonth() == month && selected.getDay() == d;
            if (isSelected) {
                mark.setStyle(Paint.Style.FILL);
                mark.setColor(0x50CFCFCF);
                canvas.drawCircle(cx, cy, r + 3 * dp, mark);
            }
            if (scheme != null) {
                mark.setStyle(scheme.getPaintStyle() == null ? Paint.Style.FILL : scheme.getPaintStyle());
                mark.setStrokeWidth(2 * dp);
                mark.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy, r, mark);
            }
            boolean today = year == curYear && month == curMonth && d == curDay;
            text.setColor(today ? Color.RED : 0xFF111111);
            text.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(d), cx, cy - (text.descent() + text.ascent()) / 2, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        float top = 40 * dp, rh = rowHeight();
        if (event.getY() < top || rh <= 0) return true;
        int cell = (int) ((event.getY() - top) / rh) * 7 + (int) (event.getX() / (getWidth() / 7f));
        int d = cell - firstColumn() + 1;
        if (d >= 1 && d <= daysInMonth()) select(calendar(year, month, d), true);
        return true;
    }
}
