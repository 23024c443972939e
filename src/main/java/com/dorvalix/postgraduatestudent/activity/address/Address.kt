package com.dorvalix.postgraduatestudent.activity.address

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**

address       # 地址

id            # 主键id

phone         # 手机号

userid        # 用户id

username      # 收货人
 */
@Parcelize
data class Address(
    val address: String,
    val id: String,
    val phone: String,
    val userid: String,
    val username: String
):Parcelable
