/*
 * Carries one subject user's profile as fifteen string fields that Android components can pass
 * around as a Parcelable. writeToParcel writes the fields in declaration order. The secondary
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same order. The
 * two lists must therefore stay aligned whenever a field is added, removed or moved.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

data class SubjectUser(
    val certlist: String,
    val customstatus: String,
    val departid: String,
    val departname: String,
    val experience: String,
    val headimgurl: String,
    val id: String,
    val introducepage: String,
    val post: String,
    val resume: String,
    val rolename: String,
    val sample: String,
    val skills: String,
    val training: String,
    val username: String
) : Parcelable {
    /**
     * Reads by position: each readString() takes the next string in the parcel, and the !! throws
     * if that slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * The order of these writes is the layout that the constructor above reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(certlist)
        parcel.writeString(customstatus)
        parcel.writeString(departid)
        parcel.writeString(departname)
        parcel.writeString(experience)
        parcel.writeString(headimgurl)
        parcel.writeString(id)
        parcel.writeString(introducepage)
        parcel.writeString(post)
        parcel.writeString(resume)
        parcel.writeString(rolename)
        parcel.writeString(sample)
        parcel.writeString(skills)
        parcel.writeString(training)
        parcel.writeString(username)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubjectUser> {
        override fun createFromParcel(parcel: Parcel): SubjectUser {
            return SubjectUser(parcel)
        }

        override fun newArray(size: Int): Array<SubjectUser?> {
            return arrayOfNulls(size)
        }
    }
}
