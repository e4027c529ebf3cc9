/*
 * Holds a token value, which may be null, and whether it was sent.
 */
package core

data class FCMToken(val value: String?, val sent: Boolean)
