/*
 * A callback with no arguments that does nothing when invoked.
 */
package ui.homeUI

internal object NotificationItemCallback1 : () -> Unit {
    override fun invoke() {
    }
}
