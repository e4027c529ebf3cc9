/*
 * Property reference that reads updateUser from an AppState when invoked.
 */
package core

val ProfileUpdateRef = AppState::updateUser
