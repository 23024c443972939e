/*
 * Describes a subject category with nullable text fields and an optional list of SubjectBean
 * items, and parcels it for Android. writeString and readString carry nulls for the text fields.
 * The list is encoded as a presence int, then its size, then each bean in its own format. The
 * constructor reverses exactly this sequence, so the write and read orders must stay aligned.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

data class SubjectType(
    val code: String?,
    val codevalue: String?,
    val id: String?,
    val name: String?,
    val subjectpagelist: List<SubjectBean>?,
    val url: String?
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // presence flag, then size and the items themselves
        if (parcel.readInt() != 0) {
            // For a list of two beans, the parcel holds 1, 2, then bean0 and bean1, so this loop
            // runs twice.
            val size = parcel.readInt()
            val list = ArrayList<SubjectBean>(size)
            repeat(size) {
                // Reflection fetches SubjectBean's static CREATOR field, so reading fails if
                // SubjectBean does not expose one.
                list.add((SubjectBean::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as SubjectBean)
            }
            list
        } else {
            // A flag of 0 restores null, while an empty list was written as 1 and then 0, so null
            // and empty stay distinct.
            null
        },
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(codevalue)
        parcel.writeString(id)
        parcel.writeString(name)
        // presence flag, then size and the items themselves
        if (subjectpagelist != null) {
            parcel.writeInt(1)
            parcel.writeInt(subjectpagelist.size)
            for (bean in subjectpagelist) {
                bean.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The url is written after the list, so the constructor reads it last.
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubjectType> {
        override fun createFromParcel(parcel: Parcel): SubjectType {
            return SubjectType(parcel)
        }

        override fun newArray(size: Int): Array<SubjectType?> {
            return arrayOfNulls(size)
        }
    }


}
