/*
 * Property reference that reads roomChallengePost from an AppState when invoked.
 */
package core

val RoomChallengePostRef = AppState::roomChallengePost
