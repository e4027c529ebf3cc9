/*
 * Carries an article's video fields across Android Parcels. writeToParcel writes the five scalar
 * fields in a fixed order, then a 0/1 marker int and, when a stream exists, the stream's own
 * parcel data. CREATOR reads them back in the same order.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class ArticleVideo(
    val url: String?,
    val coverUrl: String?,
    val originalCoverUrl: String?,
    val isConverted: Boolean,
    val id: String?,
    val stream: ArticleStream? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(coverUrl)
        parcel.writeString(originalCoverUrl)
        parcel.writeInt((if (isConverted) 1 else 0))
        parcel.writeString(id)
        // The marker lets the reader know whether stream data follows, so a null stream writes
        // nothing beyond the 0.
        if (stream == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            stream.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleVideo> = object : Parcelable.Creator<ArticleVideo> {
            override fun createFromParcel(parcel: Parcel): ArticleVideo {
                // Reads come in exactly the order writeToParcel wrote them. Changing one side
                // without the other shifts every later read, and any non-zero int becomes true.
                return ArticleVideo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else ArticleStream.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ArticleVideo?> = Array(size) { null }
        }
    }

    override fun toString(): String {
        return "ArticleVideo(url=$url, coverUrl=$coverUrl, originalCoverUrl=$originalCoverUrl, isConverted=$isConverted, id=$id, stream=$stream)"
    }
}
