/*
 * Carries one article's data as a Parcelable so it can cross Android component boundaries.
 * writeToParcel emits the fields in a fixed order and CREATOR.createFromParcel reads them back in
 * that same order. Nested ids, timestamp, publisher, category and popularity entries use their own
 * parcel formats, enums travel as their names, and nullable fields are preceded by an int presence
 * flag. equals and hashCode are overridden together over one shared subset of fields.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import common.Timestamp
import common.extensions.getUriWithoutParameters
import signaling.AvailabilityState

data class ArticleItem(
    val articleId: ArticleId,
    val title: String,
    val image: String,
    val tag: ArticleTag,
    val titleFont: TitleFont,
    val timestamp: Timestamp,
    val publisher: ArticlePublisher,
    val articleCategory: ArticleCategory,
    val clapsCount: Int,
    val availabilityState: AvailabilityState? = null,
    val popularity: List<ArticlePopularity>?
) : Parcelable {

    // Image URLs are compared without their query parameters; tag, publisher and availability are not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArticleItem) return false

        if (articleId != other.articleId) return false
        if (title != other.title) return false
        if (image.getUriWithoutParameters() != other.image.getUriWithoutParameters()) return false
        if (titleFont != other.titleFont) return false
        if (timestamp != other.timestamp) return false
        if (articleCategory != other.articleCategory) return false
        if (clapsCount != other.clapsCount) return false
        if (popularity != other.popularity) return false

        return true
    }

    /**
     * Mixes exactly the fields equals compares, including the stripped image URL, so items that
     * are equal also hash equal; tag, publisher and availabilityState stay out of both.
     */
    override fun hashCode(): Int {
        var result = articleId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + image.getUriWithoutParameters().hashCode()
        result = 31 * result + titleFont.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + articleCategory.hashCode()
        result = 31 * result + clapsCount
        result = 31 * result + (popularity?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<ArticleItem> {
        override fun createFromParcel(parcel: Parcel): ArticleItem {
            // Each read must mirror writeToParcel field for field, because a reordered or added
            // field on either side shifts every later read.
            return ArticleItem(
                articleId = ArticleId.CREATOR.createFromParcel(parcel),
                title = parcel.readString()!!,
                image = parcel.readString()!!,
                tag = parcel.readString()!!.let { ArticleTag.valueOf(it) },
                titleFont = parcel.readString()!!.let { TitleFont.valueOf(it) },
                timestamp = Timestamp.CREATOR.createFromParcel(parcel),
                publisher = ArticlePublisher.CREATOR.createFromParcel(parcel),
                articleCategory = ArticleCategory.CREATOR.createFromParcel(parcel),
                clapsCount = parcel.readInt(),
                availabilityState =
                if (parcel.readInt() == 0) null else parcel.readString()!!
                    .let { AvailabilityState.valueOf(it) },
                popularity = if (parcel.readInt() == 0) null else {
                    // The count written before the entries sizes the list; a flag of 0 before the
                    // count means the list was null, not empty.
                    val count = parcel.readInt()
                    ArrayList<ArticlePopularity>(count).apply {
                        repeat(count) {
                            add(ArticlePopularity.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ArticleItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        articleId.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(tag.name)
        parcel.writeString(titleFont.name)
        timestamp.writeToParcel(parcel, flags)
        publisher.writeToParcel(parcel, flags)
        articleCategory.writeToParcel(parcel, flags)
        parcel.writeInt(clapsCount)
        // Writes flag 1 followed by the enum name, or flag 0 alone; createFromParcel reads the
        // flag first to choose.
        if (availabilityState != null) {
            parcel.writeInt(1)
            parcel.writeString(availabilityState.name)
        } else parcel.writeInt(0)
        // Layout is flag, size, then each entry: two entries write 1, 2, entry, entry, while an
        // empty list writes 1, 0 and reads back as an empty list rather than null.
        if (popularity != null) {
            parcel.writeInt(1)
            parcel.writeInt(popularity.size)
            popularity.forEach {
                it.writeToParcel(parcel, flags)
            }
        } else parcel.writeInt(0)
    }
}
