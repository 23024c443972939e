/*
 * Id-and-name pair made Parcelable so it can be passed through an Android Parcel; writeToParcel
 * writes id and then name, and CREATOR reads them back in that order.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

data class Displayrel(val id: String, val name: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Displayrel> {
            override fun createFromParcel(parcel: Parcel): Displayrel {
                // The reads must follow the write order in writeToParcel, or id and name swap.
                return Displayrel(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Displayrel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString( id)
            writeString( name)
        }
    }
}
