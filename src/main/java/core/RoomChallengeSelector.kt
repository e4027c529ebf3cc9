/*
 * Looks up one room challenge's state in AppState by its Long id, returning State.Null when the id
 * has no entry or the entry is not a State.
 */
package core

import common.DataBundle
import common.State
import core.streaming.streaming.messages.RoomChallenge

/**
 * The runtime check covers the State type only, because its generic arguments are erased.
 */
@Suppress("UNCHECKED_CAST")
internal class RoomChallengeSelector(private val id: Long) : (AppState) -> State<ApiError, DataBundle<RoomChallenge>> {
    override fun invoke(state: AppState): State<ApiError, DataBundle<RoomChallenge>> {
        return (state.roomChallenges[id] as? State<ApiError, DataBundle<RoomChallenge>>)
            ?: State.Null
    }
}
