/*
 * Property reference that reads registration from an AppState when invoked.
 */
package core

val RegisterRef = AppState::registration
