/*
 * Shows a joint-enrolment purchase bar for one main course: a list of extra courses, a running
 * total with tiered full-reduction discounts, and two panels for buying the main course alone or
 * with the extras. setSubject must run first with a non-null bean, because it creates
 * lianbaoAdapter and sets mSubjectBean, which setSubjectList, setRulepagelist and the price
 * calculation all need. Each time the adapter reports a selection, the map is replaced, the count
 * and price are recomputed against the stored rules, and the selected-course chips are rebuilt. A
 * buy click then sends either a free-course request or a paid order built from the map's keys.
 */
package com.dorvalix.postgraduatestudent.view.multipleapply

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.subjectinfo.LianbaoAdapter
import com.dorvalix.postgraduatestudent.alert.PaymentAlert
import com.dorvalix.postgraduatestudent.modules.OrderRequest
import com.dorvalix.postgraduatestudent.modules.Rulepagelist
import com.dorvalix.postgraduatestudent.modules.SubjectBean
import com.dorvalix.postgraduatestudent.modules.SubjectOrder
import com.dorvalix.postgraduatestudent.modules.SubjectType
import com.dorvalix.postgraduatestudent.modules.Unionenrolllist
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import org.greenrobot.eventbus.EventBus

/**
 * Every click listener registered in init is this view, so all child clicks are routed through
 * onClick.
 */
class MultipleapplyView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * This is lateinit, so setSubjectList and the chip remove callbacks throw if they run before
     * setSubject has received a non-null bean.
     */
    private lateinit var lianbaoAdapter: LianbaoAdapter
    private var mSubjectBean: SubjectBean? = null//当前打开的课程
    /**
     * The adapter's callback replaces this map whole, and this view never edits it. Its size
     * drives tvCount and which panel the cart opens, and its keys become the order's linked
     * entries.
     */
    private var mSubjectMap: MutableMap<String, SubjectBean> = mutableMapOf()//已关联灭有同科目id
    /**
     * Starts empty, so prices worked out before setRulepagelist show no discount.
     */
    private var mRulepagelist: List<Rulepagelist> = mutableListOf()
    // The total's view, found while the list is empty: each subject row has a tvPrice of its own.
    private val tvPrice: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_multipleapply_view, this)
        var mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only the layout manager is set here; the adapter is attached in setSubject.
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<ImageView>(R.id.ivShoppingcar).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCount).setOnClickListener(this)
        findViewById<TextView>(R.id.btnBuy).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCloseOnlybuy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCloseOnlybuy).setOnClickListener(this)
        findViewById<TextView>(R.id.btnOnlybuy).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clMultipleView).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.flOnlyBuy).setOnClickListener(this)
        tvPrice = findViewById(R.id.tvPrice)
    }

    /**
     * 课程主信息
     */
    fun setSubject(subjectBean: SubjectBean?) {
        this.mSubjectBean = subjectBean
        // A null bean only clears mSubjectBean and leaves the adapter and all texts as they were.
        subjectBean?.let { bean ->
            lianbaoAdapter = LianbaoAdapter(bean)
            val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
            mRecyclerView.adapter = lianbaoAdapter
            // The first total is the main course alone, at its discounted price when one exists.
            // calculateFullReduction overwrites it once selections or rules arrive.
            tvPrice.text = (bean.discountprice
                    ?: bean.price).toString()
            findViewById<TextView>(R.id.tvOnlyprice).text =
                    "¥${bean.discountprice ?: bean.price}"
            findViewById<TextView>(R.id.tvOnlyname).text = bean.name
            findViewById<TextView>(R.id.tvMainSubject).text = bean.name
            // The count includes the main course, so it starts at 1.
            findViewById<TextView>(R.id.tvCount).text = "1"
            lianbaoAdapter.setEventCallback(object : LianbaoAdapter.IEventCallback {
                override fun selectedSubject(subjectMap: MutableMap<String, SubjectBean>) {
                    mSubjectMap = subjectMap
                    // For example, two extra courses selected give 2 + 1 = 3.
                    findViewById<TextView>(R.id.tvCount).text = "${subjectMap.keys.size + 1}"
                    calculateFullReduction()
                    setDataforMultipleView()
                }
            })
        }
    }

    /**
     * 刷新联报课程列表
     */
    fun setSubjectList(subjectList: List<SubjectType>?) {
        subjectList?.let {
            // A null or empty list leaves the adapter's current data in place.
            if (it.isEmpty()) {
                return
            }
            lianbaoAdapter.refreshData(it)
        }
    }

    /**
     * 设置满减规则
     */
    fun setRulepagelist(rulepagelist: List<Rulepagelist>?) {
        rulepagelist?.let {
            if (it.isEmpty()) {
                return
            }
            this.mRulepagelist = it
            // Re-prices the current selection under the new rules before the headline is built.
            calculateFullReduction()
            // Takes the largest discountamount of all rules for the headline offer only; the
            // discount actually applied comes from calculateFullReduction.
            var maxDiscount = 0f
            it.forEach { rule ->
                if (rule.discountamount > maxDiscount) {
                    maxDiscount = rule.discountamount
                }
            }
            findViewById<TextView>(R.id.tvMaxDiscount).text = "参与联报活动，最高立减¥$maxDiscount"
        }

    }

    /**
     * 满减价格
     */
    private fun calculateFullReduction() {
        // Adds the main course and every selected course, each at its discounted price when
        // present. It throws if mSubjectBean is null or if a course has neither price.
        var totalPrice = (this.mSubjectBean!!.discountprice ?: this.mSubjectBean!!.price!!)
        var discountamount = 0f
        this.mSubjectMap.values.forEach {
            totalPrice += (it.discountprice ?: it.price!!)
        }
        // Each rule whose subjectamount the total reaches overwrites discountamount, so the last
        // qualifying rule in list order applies. For example, rules (100 → 10, 150 → 20) and a
        // total of 180 give a discount of 20 and a shown price of 160.00.
        this.mRulepagelist.forEach {
            if (totalPrice >= it.subjectamount) {
                discountamount = it.discountamount
            }
        }
        // Only a positive discount shows the struck-through old price and the reduction labels,
        // and the discounted price is shown to two decimals. With no discount the plain total is
        // shown unformatted.
        if (discountamount > 0) {
            findViewById<TextView>(R.id.tvDiscount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFullReduction).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvOldprice).text = "¥$totalPrice"
            findViewById<TextView>(R.id.tvOldprice).paint.flags = findViewById<TextView>(R.id.tvOldprice).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            tvPrice.text = String.format("%.2f", totalPrice - discountamount)
            findViewById<TextView>(R.id.tvOnlyprice).text = "¥${String.format("%.2f", totalPrice - discountamount)}"
        } else {
            findViewById<TextView>(R.id.tvDiscount).visibility = View.GONE
            findViewById<TextView>(R.id.tvFullReduction).visibility = View.GONE
            findViewById<TextView>(R.id.tvOldprice).text = ""
            tvPrice.text = totalPrice.toString()
            findViewById<TextView>(R.id.tvOnlyprice).text = "¥$totalPrice"
        }
        // Both labels get their text in either branch, but they stay hidden when the discount is
        // zero.
        findViewById<TextView>(R.id.tvDiscount).text = "已减$discountamount"
        findViewById<TextView>(R.id.tvFullReduction).text = "已减$discountamount"
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the only-buy overlay itself, or either of its close controls, dismisses it.
            R.id.tvCloseOnlybuy, R.id.ivCloseOnlybuy, R.id.flOnlyBuy -> {
                findViewById<FrameLayout>(R.id.flOnlyBuy).visibility = View.GONE
            }
            // Both buy buttons hide both panels before the order is placed from the current
            // selection.
            R.id.btnOnlybuy, R.id.btnBuy -> {
                findViewById<FrameLayout>(R.id.flOnlyBuy).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clMultipleView).visibility = View.GONE
                addOrderSubject()
            }
            R.id.ivShoppingcar, R.id.tvCount -> {
                // The cart works as a toggle. An open multi-course panel closes; otherwise the
                // multi-course panel opens when extras are selected, and the only-buy panel opens
                // when none are.
                if (findViewById<ConstraintLayout>(R.id.clMultipleView).visibility == View.VISIBLE) {
                    findViewById<ConstraintLayout>(R.id.clMultipleView).visibility = View.GONE
                } else {
                    if (mSubjectMap.isNotEmpty()) {
                        findViewById<ConstraintLayout>(R.id.clMultipleView).visibility = View.VISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.flOnlyBuy).visibility = View.VISIBLE
                    }
                }

            }
            R.id.clMultipleView -> {
                findViewById<ConstraintLayout>(R.id.clMultipleView).visibility = View.GONE
            }
        }
    }

    /**
     * 显示选中课程主信息
     */
    private fun setDataforMultipleView() {
        // The chips are rebuilt from scratch so they match the latest map, and their index follows
        // the map's iteration order.
        findViewById<LinearLayout>(R.id.llSelected).removeAllViews()
        for ((index, item) in this.mSubjectMap.values.withIndex()) {
            var view = RemoveTextView(context)
            view.setData(item.name, item.id, index, item.topcateid, object : RemoveTextView.IRemoverCallback {
                override fun remove(id: String, position: Int, topcateid: String) {
                    // Removal is handed to the adapter. This view changes mSubjectMap and the
                    // chips only when selectedSubject next delivers a map.
                    lianbaoAdapter.unCheckedItem(id, topcateid)
                }
            })
            findViewById<LinearLayout>(R.id.llSelected).addView(view)
        }
    }

    /**
     * 关联订单创建下单
     */
    private fun addOrderSubject() {
        var list: MutableList<Unionenrolllist> = mutableListOf()
        if (this.mSubjectMap.isNotEmpty()) {
            this.mSubjectMap.keys.forEach {
                list.add(Unionenrolllist(it))
            }
        }
        // A main course with pricetype "0" and no extras takes the free-order path. Extras, or any
        // other pricetype, go through a paid order.
        if (mSubjectBean?.pricetype == "0" && list.isEmpty()) {
            relatefreesubjectorder()
        } else {
            // Throws if no subject, or a subject without an id, has been set.
            val request = OrderRequest(mSubjectBean?.id!!, unionenrolllist = list)
            YAApplication.getInstances().request.addOrderSubject(request).enqueue(object : CustomCallback("addOrderSubject") {
                override fun onResponseSucceed(data: Any) {
                    // The response is parsed into a SubjectOrder, and its id opens the payment
                    // dialog.
                    val subjectOrder = GsonUtils.fromAny(data, SubjectOrder::class.java)
                    showPaymentAlert(subjectOrder.id)
                }
            })
        }
    }

    /**
     * 关联免费订单
     */
    private fun relatefreesubjectorder() {
        YAApplication.getInstances().request.relatefreesubjectorder(mSubjectBean?.id!!).enqueue(object : CustomCallback("relatefreesubjectorder") {
            override fun onResponseSucceed(data: Any) {
                // The new order id is stored in UserManager and Events(1027) is posted to EventBus
                // listeners; this path shows no payment dialog.
                UserManager.currentOrderId = GsonUtils.fromAny(data, SubjectOrder::class.java).id
                EventBus.getDefault().post(Events(1027))
            }
        })
    }

    /**
     * 显示支付提示框
     */
    private fun showPaymentAlert(order: String) {
        // A new dialog is built for each order, using this view's context.
        PaymentAlert(context, order, false).show()
    }


}
