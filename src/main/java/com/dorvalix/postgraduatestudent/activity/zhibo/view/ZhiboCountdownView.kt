/*
 * Shows a live countdown of days, hours, minutes and seconds in its own inflated layout, and
 * replaces the digits with a text title when the countdown ends. initData starts a background
 * thread that takes one off a seconds counter each second, formats each field as two digits into a
 * Bundle and posts it to a Handler on the main looper, since only the main thread may change the
 * TextViews. The handler sends FLAG_SET_TIME messages to setTime and FLAG_SET_TEXT messages to
 * initTitle. initTitle hides the digit views and clears the shared timing flag, which stops the
 * loop. stopTiming clears the same flag to end the countdown early from outside.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvalix.postgraduatestudent.R
import kotlin.concurrent.thread

class ZhiboCountdownView  : ConstraintLayout {
    /**
     * Set in init, which every constructor calls, so it is ready before any other member uses it.
     */
    lateinit var layoutInflater: LayoutInflater

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }


    private fun init(context: Context) {
        layoutInflater = LayoutInflater.from(context)
        // Inflating with this view as root makes the layout's children children of this view, so
        // the findViewById calls below find them.
        layoutInflater.inflate(R.layout.widget_zhibo_cuountdown, this)
    }


    /**
     * The countdown thread checks this before each tick, so setting it to false ends the loop
     * after the current sleep.
     */
    var timing = false

    fun initData(millis: Long) {
        // Keeps whole seconds only, e.g. 90500 ms gives 90. Anything under 1000 ms gives 0, so the
        // loop never runs and the title is shown at once.
        var time = millis / 1000
        timing = true
        thread {//此处开启新线程，进行循环
            while (time > 0 && timing) {
                time--//每次循环time值减一
                try {
                    Thread.sleep(1000)//使线程休眠1000毫秒，1秒
                    //倒数的天、小时、分、秒分别用秒值time除，求得余数。
                    var day = time / 60 / 60 / 24
                    // For time = 90061: day = 1, hour = 25 % 24 = 1, minute = 1501 % 60 = 1,
                    // second = 1.
                    var hour = time / 60 / 60 % 24
                    var minute = time / 60 % 60
                    var second = time % 60
                    println("countdown还剩" + day + "天" + hour + "小时" + minute + "分钟" + second + "秒")
                    val message = Message()//发送一个消息给Handler
                    val bundle = Bundle()//新建一个Bundle，准备封装数据
                    // Each field has room for two digits, so more than 99 days shows 99 in every
                    // field.
                    if (day > 99) {//两位数显示限制
                        day = 99
                        hour = 99
                        minute = 99
                        second = 99
                    }
                    // Pads single digits, e.g. 7 becomes "07".
                    bundle.putString(DAY_MSG, if (day > 9) day.toString() else "0" + day)
                    bundle.putString(HH_MSG, if (hour > 9) hour.toString() else "0" + hour)
                    bundle.putString(MM_MSG, if (minute > 9) minute.toString() else "0" + minute)
                    bundle.putString(SS_MSG, if (second > 9) second.toString() else "0" + second)//两位数显示
                    message.setData(bundle)//将bundle传入message中
                    message.what = FLAG_SET_TIME//与Handler第一种接收方式对应的标记

                    mHandler.sendMessage(message)//向Handler发送消息
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    mHandler.sendEmptyMessage(FLAG_SET_TEXT)
                }
            }
            // Reached when time hits zero or timing is cleared, and the handler then shows the
            // title.
            mHandler.sendEmptyMessage(FLAG_SET_TEXT)
        }
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {//主线程
        override fun handleMessage(msg: Message) {

            // 通过Bundle获取你要在TextView显示内容
            if(msg.what == FLAG_SET_TIME) {
                setTime(msg.data.getString(DAY_MSG),msg.data.getString(HH_MSG),msg.data.getString(MM_MSG), msg.data.getString(SS_MSG))
            }else if(msg.what == FLAG_SET_TEXT){
                initTitle("即将开课")
            }
        }
    }

    internal fun setTime(day: String?, hh: String?, mm: String?, ss: String?) {
        findViewById<TextView>(R.id.tv_day).text = day
        findViewById<TextView>(R.id.tv_hour).text = hh
        findViewById<TextView>(R.id.tv_minute).text = mm
        findViewById<TextView>(R.id.tv_second).text = ss
    }

    /**
     * Hides all eight digit and label views and stops the countdown. Nothing in this class makes
     * those views visible again.
     */
    fun initTitle(txt: String) {
        findViewById<TextView>(R.id.tv_countdown).text = txt
        findViewById<TextView>(R.id.tv_day).visibility = View.GONE
        findViewById<TextView>(R.id.textView4).visibility = View.GONE
        findViewById<TextView>(R.id.tv_hour).visibility = View.GONE
        findViewById<TextView>(R.id.textView6).visibility = View.GONE
        findViewById<TextView>(R.id.tv_minute).visibility = View.GONE
        findViewById<TextView>(R.id.textView8).visibility = View.GONE
        findViewById<TextView>(R.id.tv_second).visibility = View.GONE
        findViewById<TextView>(R.id.textView10).visibility = View.GONE
        stopTiming()
    }

    fun stopTiming(){
        timing = false
    }

    companion object {
        /**
         * The two what codes let the single handler tell a time update from the end signal.
         */
        val FLAG_SET_TIME = 3001
        val FLAG_SET_TEXT = 3002
        //Message需要的key值
        val DAY_MSG = "day"
        val HH_MSG = "hh"
        val MM_MSG = "mm"
        val SS_MSG = "ss"
    }
}
