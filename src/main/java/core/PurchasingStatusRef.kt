/*
 * Property reference that reads purchasingState from an AppState when invoked.
 */
package core

val PurchasingStatusRef = AppState::purchasingState
