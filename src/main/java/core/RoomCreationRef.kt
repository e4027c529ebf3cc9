/*
 * Property reference that reads roomCreation from an AppState when invoked.
 */
package core

val RoomCreationRef = AppState::roomCreation
