/*
 * Pairs a gender string with a list of integer category values.
 */
package ui

data class FilterWrapper(val gender: String, val categories :List<Int>)
