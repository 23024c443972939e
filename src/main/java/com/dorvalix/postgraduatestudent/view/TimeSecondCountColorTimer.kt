/*
 * A CountDownTimer that writes the remaining time into a TextView on each tick. The text is
 * prefixStr, then a zero-padded clock, then endStr if it is given, and only the clock part is
 * drawn in timeColor. The caller must call start() on the timer. When the countdown ends,
 * closeListener is invoked if it was supplied.
 */
package com.dorvalix.postgraduatestudent.view

import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import java.text.DecimalFormat

class TimeSecondCountColorTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    val prefixStr: String,
    val timeColor: Int,
    val  endStr: String?,
    val closeListener:  (() -> Unit)? = null
) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        // Pads each unit to at least two digits, e.g. 5 → "05". A day count of 100 or more prints
        // all its digits.
        val decimalFormat = DecimalFormat("00")
        // For example, 90,061,000 ms gives sec = 1000/1000 = 1, min = 61000/60000 = 1, hour =
        // 3661000/3600000 = 1 and day = 1, so the clock reads "01天01:01:01".
        val sec = millisUntilFinished % (1000 * 60) / 1000
        val min = millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)
        val hour = millisUntilFinished % (1000 * 60 * 60 * 24) / (1000 * 60 * 60)
        val day = millisUntilFinished / (1000 * 60 * 60 * 24)
        // Leading zero units are dropped: with no days the clock is HH:mm:ss, and under an hour it
        // is mm:ss.
        val formatStr = if (day > 0) {
            prefixStr + decimalFormat.format(day) + "天" + decimalFormat.format(hour) + ":" + decimalFormat.format(min) + ":" + decimalFormat.format(
                sec
            ) + (endStr ?: "")
        } else if (hour > 0) {
            prefixStr + decimalFormat.format(hour) + ":" + decimalFormat.format(min) + ":" + decimalFormat.format(sec) + (endStr ?: "")
        } else {
            prefixStr + decimalFormat.format(min) + ":" + decimalFormat.format(sec) + (endStr ?: "")
        }
        val spannableStringBuilder = SpannableStringBuilder(formatStr)
        // The span starts right after prefixStr and ends just before endStr, with a null endStr
        // counting as length 0, so only the clock digits are colored.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(timeColor),
            prefixStr.length,
            formatStr.length - (endStr?.length ?: 0),
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        textView.text = spannableStringBuilder
    }

    /**
     * Does not touch the TextView, so the text from the last onTick stays on screen.
     */
    override fun onFinish() {
        closeListener?.invoke()

    }

}
