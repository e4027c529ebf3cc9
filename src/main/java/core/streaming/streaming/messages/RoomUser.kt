/*
 * Room user parsed by Moshi that can also be passed in an Android Parcel. writeToParcel writes the
 * fields in one fixed order, and CREATOR.createFromParcel must read them back in that same order,
 * or every later field is misread.
 */
package core.streaming.streaming.messages

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomUser(
    val id:Long,
    val username:String,
    val role:String,
    val isFollowing:Boolean?,
    val isLive:Boolean?,
    val image:String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(username)
        parcel.writeString(role)
        // Each nullable Boolean is written as a presence int, 0 for null. When a value is present,
        // a second int follows: true writes 1,1, false writes 1,0 and null writes only 0.
        if (isFollowing == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isFollowing) 1 else 0)
        }
        if (isLive == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isLive) 1 else 0)
        }
        parcel.writeString(image)
    }

    companion object CREATOR : Parcelable.Creator<RoomUser> {
        override fun createFromParcel(parcel: Parcel): RoomUser {
            // Argument order here follows the write order.
            return RoomUser(
                id = parcel.readLong(),
                username = parcel.readString()!!,
                role = parcel.readString()!!,
                isFollowing = if (parcel.readInt() == 0) null else { parcel.readInt() != 0 },
                isLive = if (parcel.readInt() == 0) null else { parcel.readInt() != 0 },
                image = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<RoomUser?> {
            return arrayOfNulls(size)
        }

    }
}
