/*
 * Models one purchasable product and builds display text for its bonus packages, each showing its
 * store price struck through and then a localized free suffix. Equality and hashing are written by
 * hand over every constructor property except bonusPackages, and the two use the same fields so
 * they stay consistent.
 */
package core

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StrikethroughSpan
import com.konektr.android.R

data class AppProduct(
    val id: Int,
    val uuid: String,
    val name: String,
    val type: ProductType,
    val amount: Int,
    val price: String,
    val validFrom: Int?,
    val validUntil: Int?,
    val amountAvailable: Int?,
    val special: Boolean,
    val timesPurchased: Int,
    val currentlyActive: Boolean,
    val bonusPackages: List<AppBonusProduct>,
) {
    /**
     * Creates a text with a special format showing that this item has bonus packages:
     *
     * + Bonus Package Name, 3.49 USD <free suffix>
     * + Bonus Package Name, 2.49 USD <free suffix>
     */
    fun getBonusPackageText(context: Context): SpannedString {
        val bonusTextBuilder = SpannableStringBuilder()
        // A package whose skuDetail is null is skipped and produces no text at all.
        bonusPackages.forEachIndexed { index, bonusProduct ->
            if (bonusProduct.skuDetail != null) {
                bonusTextBuilder.append("+ " + bonusProduct.name.trim() + ", ")

                // Creating a strikethrough span
                val strikethroughSpan = StrikethroughSpan()
                // Example: after "+ Gift, " the builder holds 8 characters; appending "2.49 USD"
                // makes end 16, so only characters 8 to 16 are struck through.
                val start = bonusTextBuilder.length
                bonusTextBuilder.append(bonusProduct.skuDetail.price)
                val end = bonusTextBuilder.length
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its
                // end, so the free suffix stays unstruck.
                bonusTextBuilder.setSpan(
                    strikethroughSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                bonusTextBuilder.append(" " + context.getString(R.string.product_free_suffix))

                // Entries are separated by a newline, but none is added after the list's last
                // package.
                if (index != bonusPackages.lastIndex) {
                    bonusTextBuilder.append("\n")
                }
            }
        }
        // Copies into an immutable SpannedString that keeps the strikethrough spans.
        return SpannedString(bonusTextBuilder)
    }

    // Bonus packages are left out of equality and hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppProduct) return false
        if (id != other.id) return false
        if (uuid != other.uuid) return false
        if (name != other.name) return false
        if (type != other.type) return false
        if (amount != other.amount) return false
        if (price != other.price) return false
        if (validFrom != other.validFrom) return false
        if (validUntil != other.validUntil) return false
        if (amountAvailable != other.amountAvailable) return false
        if (special != other.special) return false
        if (timesPurchased != other.timesPurchased) return false
        return currentlyActive == other.currentlyActive
    }

    override fun hashCode(): Int {
        // Starts from id, then for each field in the same order as equals multiplies by 31 and
        // adds that field's hash, wrapping on Int overflow.
        var result = id
        result = 31 * result + uuid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + amount
        result = 31 * result + price.hashCode()
        // A null here hashes as 0, the same as an actual 0, while equals still tells them apart.
        result = 31 * result + (validFrom ?: 0)
        result = 31 * result + (validUntil ?: 0)
        result = 31 * result + (amountAvailable ?: 0)
        result = 31 * result + special.hashCode()
        result = 31 * result + timesPurchased
        result = 31 * result + currentlyActive.hashCode()
        return result
    }
}
