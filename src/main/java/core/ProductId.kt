/*
 * Holds one id string as its own type, so it cannot mix with other strings.
 */
package core

data class ProductId(val value: String)
