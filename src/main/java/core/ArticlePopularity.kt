/*
 * Pairs an optional rate and count and parcels each as a presence flag followed by the value when
 * present, so null comes back as null rather than zero.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class ArticlePopularity(
    val rate: Int?,
    val count: Int?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ArticlePopularity> {
        override fun createFromParcel(parcel: Parcel): ArticlePopularity {
            // Each field reads its flag first, and the order rate then count must match
            // writeToParcel.
            return ArticlePopularity(
                rate = if (parcel.readInt() == 0) null else parcel.readInt(),
                count = if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ArticlePopularity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // rate = null writes just 0; rate = 5 writes 1 then 5.
        if (rate != null) {
            parcel.writeInt(1)
            parcel.writeInt(rate)
        } else parcel.writeInt(0)

        if (count != null) {
            parcel.writeInt(1)
            parcel.writeInt(count)
        } else parcel.writeInt(0)
    }
}
