/*
 * Holds one url string as its own type, compared by that string.
 */
package core

data class PaymentUrl(val url: String)
