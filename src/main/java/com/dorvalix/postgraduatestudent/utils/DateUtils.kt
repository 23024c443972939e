/*
 * Turns epoch milliseconds into text using fixed date patterns, checks whether a time falls today,
 * and counts the days left until one. Each call builds a new SimpleDateFormat in the default time
 * zone, so the results depend on the device's settings.
 */
package com.dorvalix.postgraduatestudent.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    const val YEAR_MONTH_DAY = "yyyy-MM-dd"
    private const val DEFAULT_DATE_PATTERN = "MM月dd日"
    private const val HOUR_MINUTES_DATE_PATTERN = "HH:mm"
    private const val COMPETITION_APPLY_DATE_PATTERN = "MM月dd日(HH:mm)"
    const val YEAR_MONTH_DAY_HOUR_MINUTE_SECOND_DOT = "yyyy.MM.dd HH:mm:ss"
    const val YEAR_MONTH_DAY_DOT = "yyyy.MM.dd"
    //根据时间戳判断是否为今日
    fun isToday(time: Long): Boolean {
        val date = Date(time)
        val sdf = SimpleDateFormat(YEAR_MONTH_DAY, Locale.getDefault())
        val day = sdf.format(date)
        return day == sdf.format(Date())
    }

    fun transForDate(ms: Long): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(DEFAULT_DATE_PATTERN)
        return sdf.format(date)
    }
    fun transForCompetitionDate(ms: Long): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(COMPETITION_APPLY_DATE_PATTERN)
        return sdf.format(date)
    }

    fun getQueryDate(): String {
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat(DEFAULT_DATE_PATTERN)
        return sdf.format(date)
    }

    fun getShareDate(): String {
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        return sdf.format(date)
    }

    /**
     * sdf is a pattern string such as YEAR_MONTH_DAY_DOT; an invalid pattern throws
     * IllegalArgumentException.
     */
    fun getFormatDateTime(ms: Long,sdf:String): String {
        val date = Date(ms)
        val simpleDateFormat = SimpleDateFormat(sdf)
        return simpleDateFormat.format(date)
    }

    fun getHourMinuteDate(ms: Long): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(HOUR_MINUTES_DATE_PATTERN)
        return sdf.format(date)
    }

    //剩余天数
    fun getDays(ms: Long): Int {
        val result = ms - System.currentTimeMillis()
        return (result / 1000 / 60 / 60 / 24).toInt()
    }
}
