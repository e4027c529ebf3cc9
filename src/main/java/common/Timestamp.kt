/*
 * Millisecond timestamp that goes through a Parcel as a single long written and read back.
 */
package common

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Timestamp(
    val ms: Long
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(ms)
    }

    /**
     * Shows the raw milliseconds, then the date that Date.toString gives in the default time zone.
     */
    override fun toString(): String {
        val date = Date(ms)
        return "$ms - $date"
    }

    companion object CREATOR : Parcelable.Creator<Timestamp> {
        override fun createFromParcel(parcel: Parcel) = Timestamp(parcel.readLong())

        override fun newArray(size: Int) = arrayOfNulls<Timestamp>(size)
    }
}
