/*
 * Holds one subject record as an immutable data class that Android can pass between components
 * through a Parcel. Every property is nullable, `id` is the only reassignable one, and
 * `purchasestatus` falls back to false only when the constructor call omits it.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes and restores every constructor property, so each nested type such as
 * SubjectServiceInfo or Stagepage must itself be parcelable.
 */
@Parcelize
data class SubjectBean(
    val departid: String?,
    val serviceinfo: SubjectServiceInfo?,
    val unionenrollstatus: String?,
    val begindatetime: Long?,
    val commenttimes: Int?,
    val curdisplayname: String?,
    val curlivestatus: Int?,
    val degree: String?,
    val discountprice: Float?,
    val displayrellist: List<Displayrel>?,
    val enddatetime: Long?,
    val giveaway: String?,
    var id: String?,
    val introduce: String?,
    val introducelist: List<Introduce>?,
    val livestatus: String?,
    val medianum: Int?,
    val name: String?,
    val numbercount: Int?,
    val price: Float?,
    val subjectcatepage: SubjectType?,
    val pricetype: String?,
    val purchasestatus: Boolean? = false,
    val saledeadlinedatetime: Long?,
    val sellcount: Int?,
    val union: Int?,
    val recommendtotalcount: Int?,
    val type: String?,
    val courserelid: String?,
    val detailid: String?,
    val unionenrolldiscount: String?,
    val url: String?, //封面地址
    val topcateid: String?,
    val userlist: MutableList<SubjectUser>?,
    val videoname: String?,
    val unlocksubjectcourserelcount: Int?,
    val stagepagelist: List<Stagepage>?,
    val videourl: String?//封面直播地址
) : Parcelable
