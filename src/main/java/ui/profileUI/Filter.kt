/*
 * Wraps a function that maps a string to a string or null.
 */
package ui.profileUI

data class Filter(val filter: (String) -> String?)
