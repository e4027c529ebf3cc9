package core

/**
 * Property reference; calling it with an AppState returns its credits.
 */
val PublisherCreditsRef = AppState::credits
