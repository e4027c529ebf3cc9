/*
 * Property reference that reads onGoingMeetups from an AppState when invoked.
 */
package core

val OnGoingMeetupsRef = AppState::onGoingMeetups
