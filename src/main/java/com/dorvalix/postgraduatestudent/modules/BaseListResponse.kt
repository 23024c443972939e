package com.dorvalix.postgraduatestudent.modules

import com.google.gson.annotations.SerializedName

/**
 * 带data泛型数组的实体基类 带部分状态码
 */
open class BaseListResponse<T>(@SerializedName("data") val data: List<T>) : BaseResponse(0, "")
