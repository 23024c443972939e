package com.dorvalix.postgraduatestudent.modules

import com.google.gson.annotations.SerializedName

/**
 * 实体基类：状态码与提示
 */
open class BaseResponse(@SerializedName("code") val code: Int, @SerializedName("msg") val msg: String)
