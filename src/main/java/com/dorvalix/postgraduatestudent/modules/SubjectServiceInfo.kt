/*
 * Holds one service's contact and group display data plus an expiry timestamp, and lets Android
 * pass it between components as a Parcel. writeToParcel writes the nine fields in declaration
 * order, and the private constructor, reached through CREATOR.createFromParcel, reads them back in
 * that same order, so both sides must be changed together.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

//服务信息
data class SubjectServiceInfo(
    val customimgurl: String,      //自定义头像
    val customqrcodeurl: String,  //自定义二维码
    val customwechatid: String,    //微信id
    val customname: String,        //服务名字
    val subjectexpiredatetime: Long,   //截止日期，时间戳
    val wxgroupimgurl: String,     //微信群图片
    val wxgroupname: String,       //微信群名字
    val wxgroupqrcodeurl: String, //微信群二维码
    val wxmpqrcodeurl: String      //微信公众号二维码
) :
    Parcelable {
    /**
     * Each readString result is asserted non-null, so a null string at any position throws a
     * NullPointerException here.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customimgurl)
        parcel.writeString(customqrcodeurl)
        parcel.writeString(customwechatid)
        parcel.writeString(customname)
        // The Long is the fifth value written, matching the readLong slot in the constructor.
        parcel.writeLong(subjectexpiredatetime)
        parcel.writeString(wxgroupimgurl)
        parcel.writeString(wxgroupname)
        parcel.writeString(wxgroupqrcodeurl)
        parcel.writeString(wxmpqrcodeurl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<SubjectServiceInfo> {
        override fun createFromParcel(parcel: Parcel): SubjectServiceInfo {
            return SubjectServiceInfo(parcel)
        }

        override fun newArray(size: Int): Array<SubjectServiceInfo?> {
            return arrayOfNulls(size)
        }
    }


}
