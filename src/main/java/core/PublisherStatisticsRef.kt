/*
 * Property reference that reads publisherStatistics from an AppState when invoked.
 */
package core

val PublisherStatisticsRef = AppState::publisherStatistics
