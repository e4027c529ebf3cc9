/*
 * User record parsed from JSON by a generated Moshi adapter and passed between Android components
 * as a Parcelable. writeToParcel and createFromParcel must handle fields in the same order: id,
 * username, image, then a flag and value for credits, then a flag and enum name for status.
 */
package core.streaming.streaming.messages

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
        val id: Long,
        val username: String,
        val image: String?,
        val credits: Int?,
        val status: UserCreditBattleStatus?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(username)
        parcel.writeString(image)
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        if (credits == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(credits)
        }
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Status is stored by constant name, so reading it back depends on
            // UserCreditBattleStatus keeping that name.
            parcel.writeString(status.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else UserCreditBattleStatus.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

}
