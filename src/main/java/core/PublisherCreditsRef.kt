package core

/**
 * Property reference; calling it with an AppState returns its publisherCredits, the earned credits
 * the profile screen shows.
 */
val PublisherCreditsRef = AppState::publisherCredits
