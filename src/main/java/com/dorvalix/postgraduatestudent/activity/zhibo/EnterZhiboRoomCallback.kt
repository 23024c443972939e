/*
 * Handles the enter-room request for ZhiboActivity. A parsed RoomBean is stored on the activity,
 * and onRoomBean() continues the setup. A null parse result or any server error shows a toast and
 * closes the activity.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import com.dorvalix.postgraduatestudent.modules.RoomBean
import com.dorvalix.postgraduatestudent.network.CustomCallback
import com.dorvalix.postgraduatestudent.utils.GsonUtils

class EnterZhiboRoomCallback(requestName: String?, private val activity: ZhiboActivity) : CustomCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        activity.hideLoadingDialog()
        activity.mRoomBean = GsonUtils.fromAny(data, RoomBean::class.java)
        if (activity.mRoomBean != null) {
            activity.onRoomBean()
        } else {
            activity.toast("获取直播间信息错误，请重试")
            activity.finish()
        }
    }

    /**
     * This override does not call super, so only the toast-and-finish steps run.
     */
    override fun onErrorMsg(msg: String, code: Int) {
        activity.hideLoadingDialog()
        activity.toast(msg)
        activity.finish()
    }
}
