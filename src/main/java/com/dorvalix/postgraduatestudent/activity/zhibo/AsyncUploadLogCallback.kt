/*
 * Implements the SLS SDK's CompletedCallback for posted log requests. onSuccess and onFailure have
 * empty bodies, so neither the PostLogResult nor the LogException is acted on.
 */
package com.dorvalix.postgraduatestudent.activity.zhibo

import com.aliyun.sls.android.sdk.LogException
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback
import com.aliyun.sls.android.sdk.request.PostLogRequest
import com.aliyun.sls.android.sdk.result.PostLogResult

class AsyncUploadLogCallback : CompletedCallback<PostLogRequest, PostLogResult?> {
    override fun onSuccess(request: PostLogRequest?, result: PostLogResult?) {
    }

    override fun onFailure(request: PostLogRequest?, exception: LogException) {
    }
}
