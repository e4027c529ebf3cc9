/*
 * Property reference that reads roomChallengeClapped from an AppState when invoked.
 */
package core

val RoomChallengeClappedRef = AppState::roomChallengeClapped
