/*
 * Property reference that reads roomChallengeSuggestions from an AppState when invoked.
 */
package core

val RoomChallengeSuggestionsRef = AppState::roomChallengeSuggestions
