/*
 * Formats epoch milliseconds, Calendar values and yyyy-MM-dd or yyyy-MM strings into the display
 * and query patterns held in the constants below, and steps dates and months forward or back.
 * Every method is static and shares no state. Each formatting call builds its own
 * SimpleDateFormat, which uses the default time zone. Only timeFormat pins a locale, so every
 * other formatter uses the default locale. Day strings are parsed as yyyy-MM-dd at local midnight,
 * and the day-stepping methods fall back to the current instant on empty or unparseable input. The
 * countdown and played-time methods build their hh:mm:ss text by hand rather than through a
 * formatter.
 */
package com.dorvalix.postgraduatestudent.utils;

import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化时间的工具类
 */

public class TimeUtils {

    /**
     * In SimpleDateFormat only ASCII letters are pattern letters, so the Chinese characters in
     * these patterns are copied into the output as they stand, while letters such as MM, dd and HH
     * are replaced by date fields.
     */
    private final static String DEFAULT_DATE_PATTERN = "MM月dd日";
    private final static String DEFAULT_TIME_PATTERN = "HH:mm";
    private final static String DEFAULT_YEAR_PATTERN = "yyyy年";
    private final static String DEFAULT_DATETIME_PATTERN_MINUTE = "yyyy/MM/dd HH:mm";
    private final static String DEFAULT_DATETIME_PATTERN = "yyyy年MM月dd日 HH:mm:ss";
    private final static String ALI_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private final static String DATETIME_DAY_PATTERN = "yyyy/MM/dd";
    /**
     * Seconds in one hour (3600), used to split a second count into hours before the minutes and
     * seconds are taken.
     */
    private static final int HOUR_SECOND = 60 * 60;
    private static final String DEFAULT_QUERY_DATE_PATTERN_DOT = "yyyy.MM.dd";


    /**
     * 获取前一天的date，为空时以当前时间为准
     * @param date
     * @return
     */
    public static String getPreDate(String date){
        // Parsing gives local midnight of the given day, so stepping back 24 hours lands on the
        // previous day even across month and year ends; e.g. the first of March yields the last
        // day of February.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        // Empty input here, or a parse failure below, falls back to the current instant, so the
        // result becomes yesterday's date.
        if(TextUtils.isEmpty(date)){
            mDate = new Date();
        } else {
            try {
                mDate = formatter.parse(date);
            } catch (ParseException e) {
                mDate = new Date();
                e.printStackTrace();
            }
        }

        long time = mDate.getTime() - (24 * 60 * 60 * 1000);
        mDate.setTime(time);
        return formatter.format(mDate);
    }

    /**
     * 判断日期date是不是今天之后
     * @param date
     * @return
     */
    public static boolean isAfterToday(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        if(TextUtils.isEmpty(date)){
            mDate = new Date();
        } else {
            try {
                mDate = formatter.parse(date);
            } catch (ParseException e) {
                mDate = new Date();
                e.printStackTrace();
            }
        }

        // The parsed value is midnight at the start of that day, so the current day already lies
        // in the past and gives false, and only tomorrow or later gives true. Empty or unparseable
        // input measures an instant taken just before this line and so also gives false.
        long distance = mDate.getTime() - System.currentTimeMillis();
        return distance > 0;
    }



    /**
     * 获取下一个date，为空时以当前时间为准
     * @param date
     * @return
     */
    public static String getNextDate(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate;
        if(TextUtils.isEmpty(date)){
            mDate = new Date();
        } else {
            try {
                mDate = formatter.parse(date);
            } catch (ParseException e) {
                mDate = new Date();
                e.printStackTrace();
            }
        }

        // Adds one day in milliseconds (86,400,000) to the parsed midnight, so the last day of a
        // month rolls into the first of the next.
        long time = mDate.getTime() + (24 * 60 * 60 * 1000);
        mDate.setTime(time);
        return formatter.format(mDate);
    }

    public static Date getDateByStr(String dateStr) {
        if(TextUtils.isEmpty(dateStr)){
            return new Date();
        }
        // Anything after the day (such as a time) is ignored. Empty input returns the current time,
        // and a parse failure returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return formatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String DEFAULT_QUERY_DATE_PATTERN = "yyyy-MM-dd";
    private static final String DEFAULT_QUERY_DATE_TILE_MONTH_PATTERN = "yyyy-MM";

    /**
     * 提供sql查询时查询需要的日期格式
     * @return
     */
    public static String getQueryDate(){
        // Today's date in the same yyyy-MM-dd form that getPreDate and getNextDate accept, so the
        // results can be chained.
        long curDate_long = System.currentTimeMillis();
        Date curDate = new Date(curDate_long);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_PATTERN);
        return formatter.format(curDate);
    }

    /**
     * Current month as yyyy-MM, the form that getPreMonth and getNextMonth expect.
     */
    public static String getQueryMonth(){
        long curDate_long = System.currentTimeMillis();
        Date curDate = new Date(curDate_long);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_TILE_MONTH_PATTERN);
        return formatter.format(curDate);
    }



    /**
     * The Calendar's instant is formatted in the default time zone, not in any zone set on the
     * Calendar itself.
     */
    public static String getCalendarDate(Calendar c){
        Date curDate = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_PATTERN);
        return formatter.format(curDate);
    }

    /**
     * 通过毫秒获取 yyyy-MM-dd 格式的日期
     *
     * @param millisecond
     * @return
     */
    public static String getDateByTimeMillis(long millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_PATTERN);
        return formatter.format(date);
    }

    public static String getDateDayByTimeMillis(long millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat formatter = new SimpleDateFormat(DATETIME_DAY_PATTERN);
        return formatter.format(date);
    }

    /**
     * 通过毫秒获取 yyyy.MM.dd 格式的日期
     *
     * @param millisecond
     * @return
     */
    public static String getDateByTimeMillisDot(long millisecond) {
        Date date = new Date(millisecond);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_PATTERN_DOT);
        return formatter.format(date);
    }

    /**
     * 获取时分的时间
     * @param time
     * @return
     */
    public static String getDateMinuteByTimeMillis(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN_MINUTE);
        return formatter.format(date);
    }

    /**
     * 获取年月
     * @param time
     * @return
     */
    public static String getDateTileMonthByTimeMillis(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_QUERY_DATE_TILE_MONTH_PATTERN);
        return formatter.format(date);
    }

    /**
     * 根据目前的时间戳 转换成  120:22:11的表现形式
     *
     * @param timemillis
     * @return
     */
    public static String getCountDownByTimeMillis(long timemillis) {
        // Remaining whole seconds until the target; e.g. a target 90,500 ms ahead gives 90 and
        // "00:01:30". A target already passed gives a negative count, which getCountDownBySecond
        // turns into zeros.
        long current = System.currentTimeMillis();
        int second = (int) ((timemillis - current) / 1000);
        return getCountDownBySecond(second);
    }

    /**
     * 根据second 转换成  00:00:00的表现形式
     *
     * @param
     * @return
     */
    public static String getCountDownBySecond(int second) {
        // Negative counts clamp to zero instead of producing minus signs.
        if (second < 0) {
            return "00:00:00";
        }
        // Example: 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, so
        // "01:02:05". Hours are not capped, so 360000 seconds gives "100:00:00".
        int hour = second / HOUR_SECOND;
        int minute = (second - HOUR_SECOND * hour) / 60;
        int sc = second % 60;
        StringBuilder stringBuilder = new StringBuilder();
        // Each part under 10 gets a leading zero so every part keeps at least two digits.
        if (hour > 9) {
            stringBuilder.append(hour + ":");
        } else {
            stringBuilder.append("0" + hour + ":");
        }
        if (minute > 9) {
            stringBuilder.append(minute + ":");
        } else {
            stringBuilder.append("0" + minute + ":");
        }
        if (sc > 9) {
            stringBuilder.append(sc);
        } else {
            stringBuilder.append("0" + sc);
        }
        return stringBuilder.toString();
    }

    /**
     * 将已播放的毫秒数转换成  00:00:00的表现形式
     *
     * @return
     */
    public static String getPlayedTimeByTimeMillis(long timemillis) {
        // Same layout as getCountDownBySecond but for elapsed time; the milliseconds are
        // truncated, so 61,500 gives "00:01:01".
        int second = (int) (timemillis / 1000);
        if (second < 0) {
            return "00:00:00";
        }

        int hour = second / HOUR_SECOND;
        int minute = (second - HOUR_SECOND * hour) / 60;
        int sc = second % 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (hour > 9) {
            stringBuilder.append(hour + ":");
        } else {
            stringBuilder.append("0" + hour + ":");
        }
        if (minute > 9) {
            stringBuilder.append(minute + ":");
        } else {
            stringBuilder.append("0" + minute + ":");
        }
        if (sc > 9) {
            stringBuilder.append(sc);
        } else {
            stringBuilder.append("0" + sc);
        }
        return stringBuilder.toString();
    }

    /**
     * 时间戳转换成  2015年06月12日 17:25:00
     *
     * @param milliseconds
     * @return
     */
    public static String transForDateTime(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN);
        return formatter.format(date);
    }

    /**
     * 时间戳转换成  2015-06-12 17:25:00
     *
     * @param milliseconds
     * @return
     */
    public static String getAliDateStr(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(ALI_DATETIME_PATTERN);
        return formatter.format(date);
    }

    /**
     * 时间戳转换成  2015/06/12 17:25
     *
     * @param milliseconds
     * @return
     */
    public static String transForDateTimeConsult(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN_MINUTE);
        return formatter.format(date);
    }

    /**
     * 时间戳转换成  03月24日
     *
     * @param milliseconds
     * @return
     */
    public static String transForDate(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_PATTERN);
        return formatter.format(date);
    }

    /**
     * 时间戳转换成  2015年
     *
     * @param milliseconds
     * @return
     */
    public static String getYearForDate(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_YEAR_PATTERN);
        return formatter.format(date);
    }

    /**
     * 时间戳转换成  17:25
     *
     * @param milliseconds
     * @return
     */
    public static String transForTime(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_TIME_PATTERN);
        return formatter.format(date);
    }


    /**
     * The millis are trimmed to the pattern by longToDate and then formatted with that same
     * pattern.
     */
    public static String longToString(long date, String formatType) {
        Date dateOld =null;
        try {
            dateOld = longToDate(date, formatType);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToString(dateOld, formatType); // 把date类型的时间转换为string
    }


    public static Date longToDate(long currentTime, String formatType)
            throws ParseException {
        // Formatting and then parsing with the same pattern drops every field the pattern leaves
        // out; e.g. with yyyy-MM-dd any time of day becomes local midnight of that day.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
    }


    public static String dateToString(Date data, String formatType) {
        // Uses the default locale and time zone, unlike timeFormat.
        return new SimpleDateFormat(formatType).format(data);
    }


    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }

    /**
     * 通过生日时间戳得到年龄
     *
     * @param millis
     * @return
     */
    public static String getAge(long millis) {
        // Zero is read as an unknown birthday. Math.abs makes a future timestamp also give a
        // positive age. Years count as 365 days and months as 30.5; e.g. 400 days gives year 1,
        // month (int)(35 / 30.5) = 1 and day (int)(35 - 30.5) = 4, so "1岁1月4天".
        if (millis == 0) {
            return "未知年龄";
        } else {
            long diff = System.currentTimeMillis() - millis;
            int day = (int) Math.abs(diff / 1000 / 60 / 60 / 24);
            int year = day / 365;
            int mouth = (int) ((day - year * 365) / 30.5);
            int surplusDay = (int) (day - year * 365 - mouth * 30.5);
            return year + "岁" + mouth + "月" + surplusDay + "天";
        }
    }

    public static String getPreMonth(String month) {
        // Expects "yyyy-MM". Input without a hyphen returns an empty string, and non-numeric parts
        // make Integer.parseInt throw NumberFormatException.
        if(TextUtils.isEmpty(month)||!month.contains("-")){
            return "";
        }

        String[] split = month.split("-");
        int year = Integer.parseInt(split[0]);
        int mouth = Integer.parseInt(split[1]);
        // Month 10 of year Y gives "Y-09", while January wraps to "(Y-1)-12".
        if(mouth>1){
            int getMonth = mouth - 1;
            return year + "-" + getNormalMonth(getMonth);
        }else{
            return year-1 + "-" + "12";
        }
    }

    public static String getNextMonth(String month) {
        if(TextUtils.isEmpty(month)||!month.contains("-")){
            return "";
        }

        String[] split = month.split("-");
        int year = Integer.parseInt(split[0]);
        int mouth = Integer.parseInt(split[1]);
        // Months up to 11 step forward within the year; 12, or any larger value, rolls to January
        // of the next year.
        if(mouth<=11){
            int getMonth = mouth +1;
            return year + "-" + getNormalMonth(getMonth);
        }else{
            return year+1 + "-" + "01";
        }
    }

    private static String getNormalMonth(int month) {
        // Pads single-digit months to two digits, so 9 becomes "09" and 10 stays "10".
        if(month>9){
            return month+"";
        }else{
            return "0" + month;
        }
    }


    public static String timeFormat(long milliseconds, String pattern) {
        // Locale.CHINA fixes any localized names the pattern asks for. The time zone is still the
        // device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milliseconds));
    }

    public static String formatPhotoDate(long time) {
        return timeFormat(time, DEFAULT_QUERY_DATE_PATTERN);
    }

    /**
     * Formats the file's last-modified time as yyyy-MM-dd.
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }
        // A path that does not exist returns this fixed fallback string rather than null.
        return "1970-01-01";
    }

    /**
     * Numbering matches Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Any other value
     * gives an empty string.
     */
    public static String getWeekDayName(int day) {
        switch (day) {
            case 1:
                return "星期日";
            case 2:
                return "星期一";
            case 3:
                return "星期二";
            case 4:
                return "星期三";
            case 5:
                return "星期四";
            case 6:
                return "星期五";
            case 7:
                return "星期六";
            default:
                return "";
        }
    }
}
