/*
 * A callback with no arguments that does nothing when invoked.
 */
package ui.homeUI

private object StreamJoinInvitationCallback2 : () -> Unit {
    override fun invoke() {

    }
}
