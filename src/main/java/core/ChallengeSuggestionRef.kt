package core

import common.Json

/**
 * Exposes parseChallengeSuggestion as a function from Json to ChallengeSuggestion. Parse
 * exceptions are not caught here.
 */
internal object ChallengeSuggestionRef : (Json) -> ChallengeSuggestion {
    override fun invoke(json: Json): ChallengeSuggestion {
        return json.parseChallengeSuggestion()
    }
}
