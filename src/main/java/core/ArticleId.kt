/*
 * Makes an article's string id Parcelable by writing it as a single string and reading it back.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class ArticleId(val id: String) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(id)
	}

	companion object CREATOR : Parcelable.Creator<ArticleId> {
		/**
		 * The !! throws if the parcel holds a null string.
		 */
		override fun createFromParcel(source: Parcel): ArticleId = ArticleId(source.readString()!!)
		override fun newArray(size: Int): Array<ArticleId?> = arrayOfNulls(size)
	}
}
