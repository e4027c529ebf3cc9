/*
 * A callback with no arguments that does nothing when invoked.
 */
package ui.homeUI

private object StreamJoinInvitationCallback1 : () -> Unit {
    override fun invoke() {
    }
}
