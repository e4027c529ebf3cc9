/*
 * Describes an article category and maps its image key to a drawable resource. It travels in
 * Android Parcels by writing and reading id, name and image in that fixed order.
 */
package core

import android.os.Parcel
import android.os.Parcelable
import com.konektr.android.R

data class ArticleCategory(
    val id: Int,
    val name: String,
    val image: String
) : Parcelable {

    val drawableRes: Int
        get() {
            // Matching is exact and case-sensitive. Any unknown key, such as "music", falls back
            // to the same party icon that "party" uses.
            return when (image) {
                "beauty" -> R.drawable.ic_category_beauty
                "fashion" -> R.drawable.ic_category_fashion
                "travel" -> R.drawable.ic_category_travel_24dp
                "fitness" -> R.drawable.ic_category_fitnes_24dp
                "lifestyle" -> R.drawable.ic_category_lifestyle
                "qa" -> R.drawable.ic_category_qa_24dp
                "food" -> R.drawable.ic_category_dinner_24dp
                "party" -> R.drawable.ic_category_party_24dp
                "sport" -> R.drawable.ic_category_sport_24dp
                "photography" -> R.drawable.ic_category_photography
                else -> R.drawable.ic_category_party_24dp
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(image)
    }

    companion object CREATOR : Parcelable.Creator<ArticleCategory> {
        override fun createFromParcel(parcel: Parcel): ArticleCategory {
            // Reads the fields in the same order writeToParcel wrote them; the !! throws if a
            // string came back null.
            return ArticleCategory(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ArticleCategory?> {
            return arrayOfNulls(size)
        }
    }
}
