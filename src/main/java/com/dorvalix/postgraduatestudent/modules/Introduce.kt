/*
 * Holds an item's id, text, sort order, type and url, and lets Android pass it between components
 * as a Parcel. The secondary constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR hands that constructor to the platform.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

data class Introduce(
    val id: String,
    val introduce: String,
    val sort: Int,
    val type: String,
    val url: String
) : Parcelable {
    /**
     * The read order must match writeToParcel, or the values land in the wrong fields; a null
     * string in the parcel makes !! throw NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(introduce)
        parcel.writeInt(sort)
        parcel.writeString(type)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Introduce> {
        override fun createFromParcel(parcel: Parcel): Introduce {
            return Introduce(parcel)
        }

        override fun newArray(size: Int): Array<Introduce?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
