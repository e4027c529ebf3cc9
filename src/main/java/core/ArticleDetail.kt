/*
 * Holds a full article, with its content and metadata, and lets Android pass it between components
 * as a Parcel. writeToParcel writes each field in a fixed order. Nested objects write themselves
 * through their own writeToParcel. The Parcel constructor, reached through CREATOR, reads the
 * fields back in exactly that order. Because the two sides share no state, any field that is
 * added, removed or reordered must change in both.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import common.Timestamp

data class ArticleDetail(
        val articleId: ArticleId,
        val title: String,
        val image: String,
        val originalImage: String?,
        val text: String,
        val tag: ArticleTag,
        val titleFont: TitleFont,
        val timestamp: Timestamp,
        val publisher: ArticlePublisher,
        val gallery: List<String>,
        val articleOriginalGallery: List<String>?,
        val videos: List<ArticleVideo>,
        val featuredArticles: List<ArticleItem>?,
        val category: ArticleCategory,
        val shareUrl: String?,
        val articleLink: String?,
        val clapsCount: Int,
        val popularity: List<ArticlePopularity>?,
        val premiumContentLocked: Boolean?,
        val price: Int?
): Parcelable {

    /**
     * Reads fields in the order writeToParcel wrote them. The !! calls throw if a string or list
     * that must be present was written as null. valueOf throws if the stored name matches no enum
     * constant.
     */
    constructor(parcel: Parcel) : this(
            ArticleId.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!.let { ArticleTag.valueOf(it) },
            parcel.readString()!!.let { TitleFont.valueOf(it) },
            Timestamp.CREATOR.createFromParcel(parcel),
            ArticlePublisher.CREATOR.createFromParcel(parcel),
            parcel.createStringArrayList()!!,
            parcel.createStringArrayList(),
            mutableListOf<ArticleVideo>().also { list ->
                repeat(parcel.readInt()) {
                    // Videos carry no presence marker, only a count and then the items, so a count
                    // of 0 gives an empty list and never null.
                    list.add(ArticleVideo.CREATOR.createFromParcel(parcel))
                }
            },
            if (parcel.readInt() == 0) {
                // A 0 marker means the list was null. A 1 marker is followed by a count and that
                // many items, so a null list and an empty list stay distinct.
                null
            } else {
                mutableListOf<ArticleItem>().also { list ->
                    repeat(parcel.readInt()) {
                        list.add(ArticleItem.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            ArticleCategory.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            if (parcel.readInt() == 0) {
                null
            } else {
                mutableListOf<ArticlePopularity>().also { list ->
                    repeat(parcel.readInt()) {
                        list.add(ArticlePopularity.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                // The flag is stored as an int, and any nonzero value reads back as true.
                parcel.readInt() != 0
            },
            if (parcel.readInt() == 0) {
                null
            } else {
                // Price 5 is written as the pair 1, 5, and a null price as a single 0.
                parcel.readInt()
            }
    )

    /**
     * Returning 0 declares that the flattened contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a 0/1 marker telling whether a value follows.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(articleId) {
            writeToParcel(parcel, flags)
        }
        with(parcel) {
            writeString(title)
            writeString(image)
            writeString(originalImage)
            writeString(text)
            // Enums are stored by name, so renaming a constant breaks reading any parcel written
            // with the old name.
            writeString(tag.name)
            writeString(titleFont.name)
            with(timestamp) {
                writeToParcel(parcel, flags)
            }
            with(publisher) {
                writeToParcel(parcel, flags)
            }
            writeStringList(gallery)
            writeStringList(articleOriginalGallery)
            // The count is written first so the reader knows how many items to read.
            writeInt(videos.size)
            videos.map {
                with(it) {
                    writeToParcel(parcel, flags)
                }
            }
            // Writes the same 0/1 marker that the constructor checks, followed by the count and
            // the items.
            if (featuredArticles == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(featuredArticles.size)
                featuredArticles.map {
                    with(it) {
                        writeToParcel(parcel, flags)
                    }
                }
            }
            with(category) {
                writeToParcel(parcel, flags)
            }
            writeString(shareUrl)
            writeString(articleLink)
            writeInt(clapsCount)
            if (popularity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(popularity.size)
                popularity.map {
                    with(it) {
                        writeToParcel(parcel, flags)
                    }
                }
            }
            if (premiumContentLocked == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // true is written as 1 and false as 0, which matches the nonzero check on read.
                writeInt(if (premiumContentLocked) { 1 } else { 0 })
            }
            if (price == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(price)
            }
        }
    }

    /**
     * Android looks up CREATOR by name to rebuild instances. newArray returns an array of the
     * requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ArticleDetail> {

        override fun createFromParcel(parcel: Parcel): ArticleDetail {
            return ArticleDetail(parcel)
        }

        override fun newArray(size: Int): Array<ArticleDetail?> {
            return arrayOfNulls(size)
        }
    }
}
