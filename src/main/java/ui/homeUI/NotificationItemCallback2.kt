/*
 * A callback with no arguments that does nothing when invoked.
 */
package ui.homeUI

internal object NotificationItemCallback2 : () -> Unit {
    override fun invoke() {

    }
}
