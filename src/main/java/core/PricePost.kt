/*
 * Wraps an integer price as a Parcelable so it can travel in a Parcel. writeToParcel stores the
 * single Int, and the CREATOR companion reads it back to rebuild an equal instance.
 */
package core

import android.os.Parcel
import android.os.Parcelable

data class PricePost(val pricePost: Int): Parcelable{

    // Instances are equal when their prices are equal
    override fun equals(other: Any?): Boolean {
        return other is PricePost && other.pricePost == pricePost
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the price is written, so createFromParcel must read exactly one Int in the same
        // order.
        out.writeInt(pricePost)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field the Parcelable machinery looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<PricePost> {
        override fun createFromParcel(parcel: Parcel): PricePost {
            return PricePost(parcel.readInt())
        }

        override fun newArray(size: Int): Array<PricePost?> {
            return arrayOfNulls(size)
        }
    }
}
