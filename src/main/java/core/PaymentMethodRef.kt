/*
 * Property reference that reads paymentMethods from an AppState when invoked.
 */
package core

val PaymentMethodRef = AppState::paymentMethods
