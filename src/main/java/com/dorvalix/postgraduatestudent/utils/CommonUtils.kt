/*
 * Holds stateless helpers: process and screen queries, dp/px conversion, date parsing, drawable
 * tinting, step-based estimates, random letters, a SHA-1 signature over three sorted strings, and
 * decoding of backslash-u escapes. The screen, conversion and package helpers read
 * YAApplication.context, so that context must be ready before they are called. Each call builds
 * its own formatter, calendar or digest, so calls share no mutable state.
 */
package com.dorvalix.postgraduatestudent.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.graphics.drawable.DrawableCompat
import com.dorvalix.postgraduatestudent.YAApplication
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object CommonUtils {
    val DEBUG = false

    /**
     * Matches this process's pid against the running process list; returns null when the system
     * gives no list or no entry matches.
     */
    fun getCurrentProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val mActivityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        val runningApps = mActivityManager.runningAppProcesses
        if (runningApps != null) {
            return runningApps.firstOrNull { it.pid == pid }?.processName
        }
        return null
    }

    /**
     * True only for exactly 11 digits starting with 1 and then 3 to 9; a string starting 12, or
     * one with 10 digits, fails.
     */
    fun isChinaPhoneNumber(number: String): Boolean {
        var isPhoneNumber = false
        // 可接受的电话格式有
        var expression1 = "^[1][3-9][0-9]{9}$"

        if (Pattern.matches(expression1, number)) {
            isPhoneNumber = true
            return isPhoneNumber
        }

        return isPhoneNumber
    }


    fun getScreenWidth(): Int {
        val dm = YAApplication.context.resources.displayMetrics
        return dm.widthPixels
    }

    fun getScreenHeight(): Int {
        val dm = YAApplication.context.resources.displayMetrics
        return dm.heightPixels
    }


    fun getScreenDensity(): Float {
        val dm = YAApplication.context.resources.displayMetrics
        return dm.density
    }

    fun getScreenDensityDpi(): Int {
        val dm = YAApplication.context.resources.displayMetrics
        return dm.densityDpi
    }

    fun dp2px(dp: Float): Float {
        return TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dp,
                        YAApplication.context.resources.displayMetrics)
    }

    /**
     * Returns a Float, so the added 0.5 stays in the result; for example 30 px at density 2.0
     * gives 15.5.
     */
    fun px2dp(px: Float): Float {
        val scale = YAApplication.context.resources.displayMetrics.density
        return (px / scale + 0.5f)
    }

    @Throws(ParseException::class)
    fun stringToDate(strTime: String, formatType: String): Date {
        // Throws ParseException when strTime does not match formatType.
        val formatter = SimpleDateFormat(formatType, Locale.CHINA)
        return formatter.parse(strTime)
    }

    fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        // Tint is set on the wrapper returned by wrap, so callers must use the returned drawable,
        // not the argument.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getInstalledTime(): Long {
        val packageInfo = YAApplication.context.packageManager.getPackageInfo(YAApplication.context.packageName, 0)
        return packageInfo.firstInstallTime
    }

    data class TimeByStep(val hour: Int, val min: Int, val second: Int)

    /**
     * Treats the distance value times 1000 as seconds: 10000 steps gives 6.0, so 6000 seconds,
     * which is 1 h 40 min 0 s.
     */
    fun getTimeByStep(steps: Int): TimeByStep {
        val time = getDistanceByStep(steps) * 1000
        val hour = (time / 3600).toInt()
        val min = (time / 60 % 60).toInt()
        val second = (time % 60).toInt()
        return TimeByStep(hour, min, second)

    }

    /**
     * 0.6 per step divided by 1000, so 1000 steps gives 0.6.
     */
    fun getDistanceByStep(steps: Int): Float {
        return steps * 0.6f / 1000
    }

    fun getCalorieByStep(steps: Int): Float {
        // Step distance times 60 times 1.036, over 1000: 1000 steps gives 600 × 60 × 1.036 / 1000
        // = 37.296.
        return steps * 0.6f * 60f * 1.036f / 1000
    }

    /**
     * 代码随机生成大写字母
     */
    fun randomCapital(): String {
        val codeSequence = charArrayOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')
        var s = ""
        // Ten letters drawn independently; Math.random() is below 1, so the index stays in 0..25.
        for (i in 0..9) {
            s += codeSequence[(Math.random() * 26).toInt()]
        }
        return s
    }

    /**
     * Appends each byte's signed decimal value with no separator, so bytes 0x0F and 0xF0 become
     * "15-16".
     */
    fun getString(b: ByteArray): String {
        val hex = StringBuffer()
        b.forEach { hex.append(it) }
        return hex.toString()
    }

    fun checkSignature(nonce: String, timestamp: String, token: String): String? {
        // 对参数进行排序
        val ary: Array<String> = arrayOf(nonce, timestamp, token)
        // Sorting the three values first makes the hash the same whatever order the arguments come
        // in.
        ary.sort()

        // 拼接参数
        val sb = StringBuilder()
        for (i in 0..2) {
            sb.append(ary[i])
        }

        // SHA1加密
        var hash: String? = null
        try {
            val instance: MessageDigest = MessageDigest.getInstance("SHA-1")
            // Returns null only when SHA-1 is unavailable; the digest text comes from getString.
            hash = getString(instance.digest(sb.toString().toByteArray()))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return hash

    }

    fun decode(unicodeStr: String?): String? {
        if (unicodeStr == null) {
            return null
        }
        val retBuf = StringBuffer()
        val maxLoop = unicodeStr.length
        var i = 0
        while (i < maxLoop) {
            if (unicodeStr[i] == '\\') {
                // Needs four characters after the backslash-u pair; for a six-character escape at
                // i = 0, 0 < 1 holds, substring(2, 6) is parsed as hex, and i moves past the
                // escape.
                if (i < maxLoop - 5 && (unicodeStr[i + 1] == 'u' || unicodeStr[i + 1] == 'U'))
                    try {
                        retBuf.append(unicodeStr.substring(i + 2, i + 6).toInt(16).toChar())
                        i += 5
                    } catch (localNumberFormatException: NumberFormatException) {
                        retBuf.append(unicodeStr[i])
                    }

                else
                    retBuf.append(unicodeStr[i])
            } else {
                retBuf.append(unicodeStr[i])
            }
            i++
        }
        return retBuf.toString()
    }

    /**
     * Uses the default time zone and compares the year, month and day-of-month fields.
     */
    fun isSameDay(timeInMillis1: Long, timeInMillis2: Long): Boolean {
        val calDateA = Calendar.getInstance()
        val calDateB = Calendar.getInstance()

        calDateA.timeInMillis = timeInMillis1
        calDateB.timeInMillis = timeInMillis2

        return (calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
                && calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
                && calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Gives the milliseconds from now until the start of the next hour, e.g. 2,700,000 at
     * 10:15:00.000; at 23:xx, setting hour 24 rolls over into the next day while Calendar stays
     * lenient.
     */
    fun getNextHourTimeMillis(): Long {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        calendar.set(Calendar.HOUR_OF_DAY, hour + 1)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return (calendar.timeInMillis - System.currentTimeMillis())
    }

}
