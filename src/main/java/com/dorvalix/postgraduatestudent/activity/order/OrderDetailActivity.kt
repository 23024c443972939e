/*
 * Shows one order's details, loaded by the id passed in the "id" extra. onCreate registers with
 * EventBus, wires three buttons and starts the orderinfo request. On success the response is
 * parsed into a SubjectOrder, and initData fills the views, restarts the payment countdown and
 * keeps the service info for the advisory button. A successful cancel request, or an Events with
 * code 1027, finishes the activity. onDestroy unregisters from EventBus and stops the countdown.
 */
package com.dorvalix.postgraduatestudent.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.BaseTitleActivity
import com.dorvalix.postgraduatestudent.alert.PaymentAlert
import com.dorvalix.postgraduatestudent.alert.WechatQRCodeAlert
import com.dorvalix.postgraduatestudent.modules.SubjectOrder
import com.dorvalix.postgraduatestudent.modules.SubjectServiceInfo
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.DateUtils
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.view.TimeSecondCountColorTimer
import com.dorvalix.postgraduatestudent.view.orderview.OrderCourseListView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseTitleActivity(), View.OnClickListener {
    /**
     * Countdown shown in tvDesc. initData replaces it and onDestroy cancels it.
     */
    var timer: TimeSecondCountColorTimer? = null

    companion object {
        /**
         * Writes the id under the same "id" key that onCreate reads back.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    private var mOrderId: String? = null
    /**
     * Stays null until orderinfo succeeds, so advisory taps before then show nothing.
     */
    private var subjectServiceInfo: SubjectServiceInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBaseTitle("订单详情")
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        mOrderId = intent.getStringExtra("id")
        findViewById<TextView>(R.id.btnAdvisory).setOnClickListener(this)
        findViewById<TextView>(R.id.btnPay).setOnClickListener(this)
        findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        orderinfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    private fun orderinfo() {
        // Without an id extra no request is sent, and the screen keeps its layout defaults.
        mOrderId?.let {
            YAApplication.instances.request.orderinfo(it)
                .enqueue(object : CustomCallback("") {
                    override fun onResponseSucceed(data: Any) {
                        // The response arrives untyped, so GsonUtils maps it onto SubjectOrder
                        // before the views are filled.
                        val order = GsonUtils.fromAny(data, SubjectOrder::class.java)
                        initData(order)
                    }
                })
        }
    }

    fun initData(order: SubjectOrder) {
        // For example, a discount of 10 plus a coupon of 5 gives "优惠¥15，应付¥".
        val string = "优惠¥${(order.discountamount + order.couponamount)}，应付¥"
        val spannableString = SpannableStringBuilder(string)
        // The colour runs from index 2, just past the two leading characters, up to length minus
        // 4, leaving out the trailing "，应付¥". In the example that colours "¥15". With
        // SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also take the colour.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.color_main_red
                )
            ),
            2,
            string.length - 4,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.tvDiscount).text = spannableString
        findViewById<TextView>(R.id.tvDiscountamount).text = "¥${order.discountamount}"
        findViewById<TextView>(R.id.tvCouponamount).text = "¥${order.couponamount}"
        findViewById<TextView>(R.id.tvAmount).text = "¥${order.amount}"
        findViewById<TextView>(R.id.tvPayStatus).text = order.statusname
        findViewById<TextView>(R.id.tvOuttradeno).text = order.outtradeno
        findViewById<TextView>(R.id.tvCreatedatetime).text =
            DateUtils.getFormatDateTime(order.createdatetime, "yyyy.MM.dd HH:mm:ss")
        // Stops any countdown from an earlier initData call, so only one timer writes into tvDesc.
        if (timer != null) timer!!.cancel()
        // Milliseconds until expiry, measured against the device clock.
        val last = order.expiredatetime - System.currentTimeMillis()
        timer = TimeSecondCountColorTimer(
            last,
            41,
            findViewById<TextView>(R.id.tvDesc),
            prefixStr = "请在",
            timeColor = ContextCompat.getColor(this, R.color.color_main_red),
            endStr = "内完成支付，超时订单将被自动取消哦~"
        )
        timer?.start()
        findViewById<OrderCourseListView>(R.id.courseListview).addList(order.subjectproductList, true)
        subjectServiceInfo = order.serviceinfo
    }

    private fun ordercancel() {
        mOrderId?.let {
            YAApplication.instances.request.ordercancel(it)
                .enqueue(object : CustomCallback("ordercancel") {
                    // On success the activity only shows a toast and closes. This screen holds no
                    // list to update.
                    override fun onResponseSucceed(data: Any) {
                        toast("订单已取消")
                        finish()
                    }
                })
        }
    }

    /**
     * Delivered on the main thread, where finish is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(event: Events) {
        if (event.code == 1027) {
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Stops the countdown after the activity is torn down.
        if (timer != null) timer!!.cancel()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnPay -> {
                mOrderId?.let {
                    PaymentAlert(this, it).show()
                }

            }
            R.id.btnCancel -> ordercancel()
            R.id.btnAdvisory -> {
                // Does nothing until the order details have supplied service info.
                subjectServiceInfo?.let {
                    WechatQRCodeAlert(this, it, true).show()
                }
            }

        }
    }
}
