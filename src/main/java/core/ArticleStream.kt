/*
 * Holds a URL and a list of cookie maps, and flattens them into a Parcel as nested counts: the
 * URL, the number of maps, then for each map its entry count followed by alternating keys and
 * values. createFromParcel reads that layout back, rebuilding each map as a LinkedHashMap so
 * entries keep the order they were written in.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.LinkedHashMap

data class ArticleStream(
    val url: String,
    val cookies: List<Map<String, String>>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ArticleStream> {
        override fun createFromParcel(parcel: Parcel): ArticleStream {
            val url = parcel.readString()!!
            // This count sizes the outer list up front; zero yields an empty list.
            val cookieCount = parcel.readInt()
            return ArticleStream(
                url = url,
                cookies = ArrayList<Map<String, String>>(cookieCount).apply {
                    repeat(cookieCount) {
                        val entryCount = parcel.readInt()
                        add(
                            LinkedHashMap<String, String>(entryCount).apply {
                                repeat(entryCount) {
                                    // The key is read before the value to match the writes; a
                                    // repeated key would overwrite the earlier entry.
                                    put(parcel.readString()!!, parcel.readString()!!)
                                }
                            }
                        )
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ArticleStream?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // One map {a=1, b=2} writes the url, then 1, 2, "a", "1", "b", "2".
        parcel.writeInt(cookies.size)
        cookies.forEach { map ->
            parcel.writeInt(map.size)
            map.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
    }
}
