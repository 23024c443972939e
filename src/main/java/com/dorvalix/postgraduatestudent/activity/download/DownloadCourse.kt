/*
 * Holds one downloaded course record (subject, course, teacher and type strings, download progress
 * numbers, local path) and makes it Parcelable so it can travel in an Intent or Bundle.
 * writeToParcel and the private Parcel constructor must keep the same order: eight strings, then
 * status, size, totalsize and childrencount each behind a presence flag, then path. CREATOR is
 * what rebuilds instances from that stream.
 */
package com.dorvalix.postgraduatestudent.activity.download

import android.os.Parcel
import android.os.Parcelable

/**
 * The eight leading strings are non-null and are read back with !!, so a parcel holding null at
 * any of those positions fails. If not given, status, size and totalsize default to 0,
 * childrencount to 1 and path to an empty string.
 */
data class DownloadCourse(
    val subjectname: String,
    val subjectid: String,
    val name: String,
    val id: String,
    var url: String,
    val username: String,
    val detailtype: String,
    val teachway: String,
    var status: Int? = 0,
    var size: Long? = 0,
    var totalsize: Long? = 0,
    var childrencount: Int? = 1,
    var path: String? = "",
) : Parcelable {
    // Nullable numbers are preceded by a presence flag, as written by writeToParcel
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt().let { if (it == 0) null else source.readInt() },
        source.readInt().let { if (it == 0) null else source.readLong() },
        source.readInt().let { if (it == 0) null else source.readLong() },
        source.readInt().let { if (it == 0) null else source.readInt() },
        source.readString(),
    )

    /**
     * Returns 0 because no special objects such as file descriptors are written.
     */
    override fun describeContents() = 0


    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(subjectname)
            writeString(subjectid)
            writeString(name)
            writeString(id)
            writeString(url)
            writeString(username)
            writeString(detailtype)
            writeString(teachway)
            // For example, status 3 writes the ints 1 and then 3. A null status writes only 0, so
            // the reader sees 0 and reads no value.
            if (status == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(status!!)
            }
            // The two sizes are written as longs after an int flag, so the reader must use
            // readLong here and readInt for status and childrencount.
            if (size == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(size!!)
            }
            if (totalsize == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(totalsize!!)
            }
            if (childrencount == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(childrencount!!)
            }
            // Path may be null. It is written last and read with readString without !!.
            writeString(path)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadCourse> =
            object : Parcelable.Creator<DownloadCourse> {
                override fun createFromParcel(source: Parcel): DownloadCourse =
                    DownloadCourse(source)

                override fun newArray(size: Int): Array<DownloadCourse?> = arrayOfNulls(size)
            }
    }
}
