/*
 * Property reference that reads roomChallengeReject from an AppState when invoked.
 */
package core

val RoomChallengeRejectRef = AppState::roomChallengeReject
