/*
 * Property reference that reads publishersBalance from an AppState when invoked.
 */
package core

val PublishersBalanceRef = AppState::publishersBalance
