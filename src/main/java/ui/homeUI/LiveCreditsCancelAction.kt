/*
 * Cancel callback for the credits sheet; invoking it does nothing.
 */
package ui.homeUI

val LiveCreditsCancelAction = {}
