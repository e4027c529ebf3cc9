/*
 * Property reference that reads purchaseAcknowledge from an AppState when invoked.
 */
package core

val PurchaseAcknowledgeRef = AppState::purchaseAcknowledge
