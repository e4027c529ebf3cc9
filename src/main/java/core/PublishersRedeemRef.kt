/*
 * Property reference that reads publisherRedeem from an AppState when invoked.
 */
package core

val PublishersRedeemRef = AppState::publisherRedeem
