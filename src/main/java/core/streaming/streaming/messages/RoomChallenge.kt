/*
 * Holds one room challenge, parsed from JSON by a Moshi-generated adapter and passed between
 * Android components as a hand-written Parcelable. writeToParcel and CREATOR.createFromParcel must
 * stay in lockstep: they write and read fields in the same fixed order. Enums travel as their
 * names and dates as serialized objects. Each optional object is preceded by an int presence flag,
 * 0 for absent and 1 for present.
 */
package core.streaming.streaming.messages

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class RoomChallenge(
  val id: Long,
  val name: String,
  val status: RoomChallengeStatus,
  val goalClaps: Int,
  val claps: Int,
  val credits: Int,
  val startedAt: Date?,
  val endsAt: Date?,
  val user: User,
  val video: RoomVideo?,
  val suggestion: RoomChallengeSuggestion? = null
) : Parcelable {
  /**
   * Computed once at construction, so copy() recomputes it, but equals and hashCode ignore it; it
   * holds only when isConverted is exactly true and isDeleted exactly false.
   */
  val hasActiveVideo: Boolean = video != null && video.isConverted == true && video.isDeleted == false

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR = object : Parcelable.Creator<RoomChallenge> {
      override fun createFromParcel(parcel: Parcel): RoomChallenge {
        return RoomChallenge(
          parcel.readLong(),
          parcel.readString()!!,
          RoomChallengeStatus.valueOf(parcel.readString()!!),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readSerializable() as Date?,
          parcel.readSerializable() as Date?,
          User.CREATOR.createFromParcel(parcel),
          if (parcel.readInt() == 0) null else RoomVideo.CREATOR.createFromParcel(parcel),
          if (parcel.readInt() == 0) null else RoomChallengeSuggestion(parcel.readString())
        )
      }

      override fun newArray(size: Int): Array<RoomChallenge?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(id)
    parcel.writeString(name)
    parcel.writeString(status.name)
    parcel.writeInt(goalClaps)
    parcel.writeInt(claps)
    parcel.writeInt(credits)
    parcel.writeSerializable(startedAt)
    parcel.writeSerializable(endsAt)
    user.writeToParcel(parcel, flags)

    // createFromParcel reads this flag first and calls RoomVideo.CREATOR only when it is not 0.
    if (video == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      video.writeToParcel(parcel, flags)
    }

    if (suggestion == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // Only the prompt is parceled, and the reader rebuilds the suggestion from that one string.
      parcel.writeString(suggestion.prompt)
    }
  }
}
