/*
 * Bottom-sheet dialog that lets the user pick the "wxpay" or "alipay" payment type for one order
 * and then starts that payment. onCreate selects wxpay by default, records orderId in
 * UserManager.currentOrderId, and wires the two option rows so the icon selection and mPayType
 * always change together. Pressing pay queues getPayOrderInfo and closes the sheet at once, so the
 * server reply is handled after the dialog is gone. The reply goes to WXManager or AliPayActivity
 * according to mPayType.
 */
package com.dorvalix.postgraduatestudent.alert

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import com.dorvalix.postgraduatestudent.R
import com.dorvalix.postgraduatestudent.YAApplication
import com.dorvalix.postgraduatestudent.activity.common.AliPayActivity
import com.dorvalix.postgraduatestudent.modules.UserManager
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.Events
import com.dorvalix.postgraduatestudent.utils.GsonUtils
import com.dorvalix.postgraduatestudent.wxapi.WXManager

import kotlinx.android.synthetic.main.alert_payment.*

import org.greenrobot.eventbus.EventBus

class PaymentAlert(
    context: Context,
    var orderId: String,
    var cancel: Boolean = true
) : BaseBottomAlert(context) {

    /**
     * Must agree with the default selection made in onCreate (ivWx selected). Only the literals
     * "wxpay" and "alipay" lead to a payment step in getPayOrderInfo.
     */
    private var mPayType: String = "wxpay"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_payment)
        // With the default cancel = true the back key can close the sheet; false leaves ivClose
        // and btnPay as the ways out.
        setCancelable(cancel)

        ivWx.isSelected = true
        // Set as soon as the sheet is created, so it holds this order even if the user closes the
        // sheet without paying.
        UserManager.currentOrderId = orderId

        ivClose.setOnClickListener { dismiss() }
        btnPay.setOnClickListener {
            getPayOrderInfo()
            dismiss()
        }
        ll_wxPay.setOnClickListener {
            ivWx.isSelected = true
            ivAli.isSelected = false
            mPayType = "wxpay"
        }
        ll_aliPay.setOnClickListener {
            ivWx.isSelected = false
            ivAli.isSelected = true
            mPayType = "alipay"
        }
    }

    private fun getPayOrderInfo(){
        YAApplication.instances.request.getPayOrderInfo(orderId,mPayType)
            .enqueue(object : CustomCallback("getPayOrderInfo") {
                override fun onResponseSucceed(data: Any) {
                    // The response is used differently per type: for wxpay it is mapped into a
                    // Payinfo via GsonUtils, and for alipay its string form is passed on; any
                    // other type ignores the response.
                    if(mPayType == "wxpay") {
                        val info = GsonUtils.fromAny(data, Payinfo::class.java)
                        WXManager.tryToPay(context, info)
                    }else if(mPayType == "alipay"){
                        AliPayActivity.startActivity(context,data.toString())
                    }
                }
            })
    }
    /**
     * Asks the server to mark orderId as paid; on success it shows a toast and posts Events(1027)
     * on the default EventBus.
     */
    private fun simulatePaySuccess() {
        YAApplication.instances.request
                .simulatePaySuccess(orderId)
                .enqueue(object : CustomCallback("simulatePaySuccess") {
                    override fun onResponseSucceed(data: Any) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                        EventBus.getDefault().post(Events(1027))
                    }
                })
    }
}
