/*
 * Holds one string value as its own type, compared by that value.
 */
package core

data class PackageName(val value: String)
