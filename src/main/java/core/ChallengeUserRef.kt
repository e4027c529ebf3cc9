package core

import common.Json
import core.streaming.streaming.messages.User

/**
 * Exposes parseChallengeUser as a function from Json to User, letting exceptions propagate.
 */
internal object ChallengeUserRef : (Json) -> User {
    override fun invoke(json: Json): User {
        return json.parseChallengeUser()
    }
}
