/*
 * Parcelable room cover with an optional image and an optional video, where equality looks only at
 * the image and the video url.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import core.streaming.streaming.messages.RoomVideo

data class RoomCover(
    val image: String?,
    val video: RoomVideo?
) : Parcelable {

    /**
     * Covers with the same image and the same video url are equal even if other video fields
     * differ, and two covers with null videos also match.
     */
    override fun equals(other: Any?): Boolean {
        if(other !is RoomCover) {
            return false
        }

        if(image != other.image) {
            return false
        }

        return video?.url == other.video?.url
    }

    /**
     * Hashes the same two values that equals compares, so equal covers hash alike, and a null
     * image hashes to 0.
     */
    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + (video?.url?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<RoomCover> {

        /**
         * Reads in writeToParcel's order: the image string, then a presence flag, then the video
         * only when that flag is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): RoomCover {
            return RoomCover(
                parcel.readString(),
                if(parcel.readInt() == 0) null else RoomVideo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RoomCover?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes 0 when there is no video, or 1 followed by the video's own parcel data.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(image)

        if(video == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            video.writeToParcel(dest, flags)
        }
    }

}
