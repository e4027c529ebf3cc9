/*
 * Represents one room invitation for a room user, parsed by a Moshi-generated adapter and made
 * Parcelable by hand. writeToParcel writes the id, then the nested user, then status and type as
 * enum names. createFromParcel reads them back in exactly that order, so the two methods must
 * change together.
 */
package core.streaming.streaming.messages

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomInvitation(
  val id: Long,
  val user: RoomUser,
  val status: RoomInvitationStatus,
  val type: RoomInvitationType
) : Parcelable  {

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR = object : Parcelable.Creator<RoomInvitation> {
      override fun createFromParcel(parcel: Parcel): RoomInvitation {
        return RoomInvitation(
          parcel.readLong(),
          RoomUser.CREATOR.createFromParcel(parcel),
          RoomInvitationStatus.valueOf(parcel.readString()!!),
          RoomInvitationType.valueOf(parcel.readString()!!)
        )
      }

      override fun newArray(size: Int): Array<RoomInvitation?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(id)
    // The user is written inline with no presence flag, so it cannot be null here.
    user.writeToParcel(parcel, flags)
    parcel.writeString(status.name)
    parcel.writeString(type.name)
  }
}
