/*
 * Property reference that reads publishersRedeemHistory from an AppState when invoked.
 */
package core

val PublishersRedeemHistoryRef = AppState::publishersRedeemHistory
