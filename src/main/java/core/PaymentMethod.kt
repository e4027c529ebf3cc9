/*
 * Enumerates the two payment methods, card or in-app.
 */
package core

enum class PaymentMethod {
    CARD,
    INAPP
}
