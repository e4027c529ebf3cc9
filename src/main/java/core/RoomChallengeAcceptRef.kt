/*
 * Property reference that reads roomChallengeAccept from an AppState when invoked.
 */
package core

val RoomChallengeAcceptRef = AppState::roomChallengeAccept
