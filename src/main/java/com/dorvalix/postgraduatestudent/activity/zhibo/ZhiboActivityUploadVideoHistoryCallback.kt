/*
 * Network callback that overrides only success handling and does nothing with the returned data.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import com.dorvalix.postgraduatestudent.network.CustomCallback

class ZhiboActivityUploadVideoHistoryCallback(requestName: String) : CustomCallback(requestName) {

    override fun onResponseSucceed(data: Any) {

    }

}
