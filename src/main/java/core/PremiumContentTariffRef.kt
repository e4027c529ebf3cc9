/*
 * Property reference that reads premiumContentTariff from an AppState when invoked.
 */
package core

val PremiumContentTariffRef = AppState::premiumContentTariff
