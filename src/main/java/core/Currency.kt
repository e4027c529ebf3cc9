package core

/**
 * A currency code as the redeem currencies list gives it, e.g. "EUR".
 */
data class Currency(val code: String)
