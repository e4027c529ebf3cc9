/*
 * Property reference that reads purchasesChart from an AppState when invoked.
 */
package core

val PurchasesChartRef = AppState::purchasesChart
