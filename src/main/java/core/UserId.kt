/*
 * Wraps a user id string so Android components can pass it as a Parcelable.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class UserId(val id: String) : Parcelable {
    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
    }

    /**
     * A companion object named CREATOR becomes the static CREATOR field that Android needs to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<UserId> {
        override fun createFromParcel(parcel: Parcel): UserId {
            // Reads back the single string that writeToParcel wrote.
            return UserId(parcel.readString())
        }

        override fun newArray(size: Int): Array<UserId?> {
            return arrayOfNulls(size)
        }
    }
}
