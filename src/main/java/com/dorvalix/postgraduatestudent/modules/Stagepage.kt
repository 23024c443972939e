/*
 * Holds an id and name pair that Android can parcel: writeToParcel writes both strings, and the
 * nested Creator, exposed as the static CREATOR field, rebuilds the object.
 */
package com.dorvalix.postgraduatestudent.modules

import android.os.Parcel
import android.os.Parcelable

data class Stagepage(
    val id :String,
    val name:String)
    :Parcelable{
    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<*> = Stagepage.Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    class Creator : Parcelable.Creator<Stagepage> {
        override fun createFromParcel(parcel: Parcel): Stagepage {
            // Reads must follow the write order, id then name; a null string makes the !! throw.
            return Stagepage(parcel.readString()!! ,parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Stagepage?> {
            return arrayOfNulls(size)
        }

    }
}
