/*
 * Video reference with optional cookie maps, parsed by Moshi and parcelable on Android. The parcel
 * holds url, then cookies, isConverted and isDeleted, each of the last three behind a presence
 * int. createFromParcel mirrors writeToParcel step by step.
 */
package core.streaming.streaming.messages

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RoomVideo(
    val url: String?,
    val cookies: List<Map<String, String>>?,
    val isConverted: Boolean?,
    val isDeleted: Boolean?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // Cookies are written as a presence flag, then the list size, then for each map its entry
        // count and its key/value string pairs. For example, [{a=1}] writes 1, 1, 1, "a", "1".
        if (cookies == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cookies.size)
            cookies.forEach {
                parcel.writeInt(it.size)
                it.forEach { (k, v) ->
                    parcel.writeString(k)
                    parcel.writeString(v)
                }
            }
        }
        if (isConverted == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isConverted) 1 else 0)
        }
        if (isDeleted == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDeleted) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<RoomVideo> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): RoomVideo {
            return RoomVideo(
                url = parcel.readString(),
                cookies = if (parcel.readInt() == 0) null else { List<Map<String, String>>(parcel.readInt()) {
                    val count = parcel.readInt()
                    // LinkedHashMap keeps entries in the order they were written.
                    val map = LinkedHashMap<String?, String?>(count)
                    for (j in 0 until count) {
                        map[parcel.readString()] = parcel.readString()
                    }
                    // Entries are read as nullable strings, so this cast is unchecked.
                    map as Map<String, String>
                } },
                isConverted = if (parcel.readInt() == 0) null else { parcel.readInt() != 0 },
                isDeleted = if (parcel.readInt() == 0) null else { parcel.readInt() != 0 }
            )
        }

        override fun newArray(size: Int): Array<RoomVideo?> {
            return arrayOfNulls(size)
        }
    }
}
