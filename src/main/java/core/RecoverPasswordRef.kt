/*
 * Property reference that reads recoverPassword from an AppState when invoked.
 */
package core

val RecoverPasswordRef = AppState::recoverPassword
