/*
 * Property reference that reads publishersSearchList from an AppState when invoked.
 */
package core

val PublisherSearchListRef = AppState::publishersSearchList
