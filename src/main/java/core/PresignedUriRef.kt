/*
 * Property reference that reads presignedUri from an AppState when invoked.
 */
package core

val PresignedUriRef = AppState::presignedUri
