/*
 * Holds a length of time as a millisecond count.
 */
package common

data class Duration(val ms: Long)
