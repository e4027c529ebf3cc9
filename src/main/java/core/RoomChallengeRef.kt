package core

import common.Json
import core.streaming.streaming.messages.RoomChallenge

/**
 * Exposes parseRoomChallenge as a plain function from Json to RoomChallenge. Unlike
 * ChallengeParser, it does not catch parse exceptions.
 */
internal object RoomChallengeRef : (Json) -> RoomChallenge {
    override fun invoke(json: Json): RoomChallenge {
        return json.parseRoomChallenge()
    }
}
