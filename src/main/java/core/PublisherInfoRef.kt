/*
 * Property reference that reads publisherInfo from an AppState when invoked.
 */
package core

val PublisherInfoRef = AppState::publisherInfo
