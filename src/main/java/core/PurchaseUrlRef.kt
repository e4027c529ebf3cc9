/*
 * Property reference that reads purchaseUrl from an AppState when invoked.
 */
package core

val PurchaseUrlRef = AppState::purchaseUrl
