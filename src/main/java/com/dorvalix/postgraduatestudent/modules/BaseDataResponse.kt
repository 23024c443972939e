package com.dorvalix.postgraduatestudent.modules

import com.google.gson.annotations.SerializedName

/**
 * 带data泛型对象的实体基类
 */
open class BaseDataResponse<T>(@SerializedName("data") val data: T) : BaseResponse(0, "")
