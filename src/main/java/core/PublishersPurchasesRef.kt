/*
 * Property reference that reads publishersPurchases from an AppState when invoked.
 */
package core

val PublishersPurchasesRef = AppState::publishersPurchases
