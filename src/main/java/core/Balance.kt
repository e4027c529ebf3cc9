/*
 * Holds a user's credit count, a value string and a Currency. Equality and hashing look only at
 * credits, so two balances with equal credits match whatever their value or currency.
 */
package core

/**
 * Třída pro uložení stavu(balance) uživatele
 * a měny
 */
data class Balance(
    val credits: Int,
    val value: String,
    val currency: Currency,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Balance) return false
        return credits == other.credits
    }

    override fun hashCode(): Int = credits

    override fun toString(): String {
        return "Balance(credits=$credits, value=$value, currency=$currency)"
    }

    data class Currency(
        val code: String,
        val symbol: String?
    ) {
        companion object {
            /**
             * Maps three known codes to symbols. Any other code, such as "GBP", keeps its code but
             * gets a null symbol.
             */
            fun fromCode(code: String): Currency {
                val symbol = when (code) {
                    "USD" -> "$"
                    "EUR" -> "€"
                    "CZK" -> "Kč"
                    else -> null
                }
                return Currency(code, symbol)
            }
        }
        override fun toString(): String {
            return "Currency(code=$code, symbol=$symbol)"
        }
    }


}
