/*
 * Holds a meetup's id, title, description and validity range, and implements Parcelable so the
 * object can be written to a Parcel and rebuilt from it.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class Meetup(
    val id: Int,
    val title: String,
    val description: String,
    val validFrom: String,
    val validTo: String
):Parcelable{
    /**
     * Reads fields in exactly the order writeToParcel writes them; each string is asserted
     * non-null, so a null string in the parcel throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(validFrom)
        parcel.writeString(validTo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract requires a static field named CREATOR that rebuilds Meetup objects
     * from parcels.
     */
    companion object CREATOR : Parcelable.Creator<Meetup> {
        override fun createFromParcel(parcel: Parcel): Meetup {
            return Meetup(parcel)
        }

        override fun newArray(size: Int): Array<Meetup?> {
            return arrayOfNulls(size)
        }
    }
}
