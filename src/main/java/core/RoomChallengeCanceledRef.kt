/*
 * Property reference that reads roomChallengeCanceled from an AppState when invoked.
 */
package core

val RoomChallengeCanceledRef = AppState::roomChallengeCanceled
