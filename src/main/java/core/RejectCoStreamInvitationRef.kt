/*
 * Property reference that reads rejectCoStreamInvitation from an AppState when invoked.
 */
package core

val RejectCoStreamInvitationRef = AppState::rejectCoStreamInvitation
