/*
 * Holds a publisher's id, username, image and call tariff, and parcels them in that order, with
 * the id written in UserId's own parcel format.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class ArticlePublisher(
    var id: UserId,
    var username: String,
    var image: String,
    var callTariff: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ArticlePublisher> {
        override fun createFromParcel(parcel: Parcel): ArticlePublisher {
            // Reads follow writeToParcel's order; the !! on readString throws if the parcel holds
            // a null where a string is expected.
            return ArticlePublisher(
                id = UserId.CREATOR.createFromParcel(parcel),
                username = parcel.readString()!!,
                image = parcel.readString()!!,
                callTariff = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ArticlePublisher?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * This output is embedded inside ArticleItem's parcel, so it must consume exactly what
     * createFromParcel reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id.writeToParcel(parcel, flags)
        parcel.writeString(username)
        parcel.writeString(image)
        parcel.writeInt(callTariff)
    }
}
