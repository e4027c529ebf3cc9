/*
 * Property reference that reads redeemCurrencies from an AppState when invoked.
 */
package core

val RedeemCurrenciesRef = AppState::redeemCurrencies
