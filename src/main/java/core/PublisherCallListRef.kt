/*
 * Property reference that reads publisherCallList from an AppState when invoked.
 */
package core

val PublisherCallListRef = AppState::publisherCallList
