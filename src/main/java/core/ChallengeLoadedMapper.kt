/*
 * Turns a challenge load result into a ChallengeLoaded message that carries the challenge id from
 * the LoadChallenge message it was built with.
 */
package core

import common.Either

import core.streaming.streaming.messages.RoomChallenge

class ChallengeLoadedMapper(private val m: RoomsMsg) : (Either<ApiError, RoomChallenge>) -> Msg {
    override fun invoke(it: Either<ApiError, RoomChallenge>): Msg {
        return RoomsMsg.ChallengeLoaded((m as RoomsMsg.LoadChallenge).challengeId, it)
    }
}
