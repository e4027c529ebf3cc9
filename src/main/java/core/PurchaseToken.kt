/*
 * Holds one token string as its own type, compared by its value.
 */
package core

data class PurchaseToken(val value: String)
