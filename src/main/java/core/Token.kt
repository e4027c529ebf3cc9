/*
 * Wraps the token string that requests and sessions carry as a distinct type.
 */
package core

data class Token(val value: String)
