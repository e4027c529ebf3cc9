/*
 * Collects room settings while a room is being set up, with every field optional, and derives a
 * countdown to the scheduled start.
 */
package core

import common.DataBundle
import common.Difference
import common.State
import common.getTimeDifference
import java.util.Date

data class RoomDraft(
    val title: String? = null,
    val entryFee: Int? = null,
    val cover: RoomCoverDraft? = null,
    val scheduledAt: Date? = null,
    val creditBattleCreditsGoal: Int? = null,
    val invitedUsers: Set<PublisherSearchItem> = emptySet(),
    val awsSigned: State<ApiError, DataBundle<Unit>> = State.Null
) {

    /**
     * Recomputed from the current time on each read. It is null with no schedule or once
     * scheduledAt has passed; for example, scheduled at 10:00 and read at 9:30, it gives the
     * difference from 9:30 to 10:00.
     */
    val countdown: Difference?
        get() {
            val now: Date = World().date()

            return if(scheduledAt != null && now.after(scheduledAt) == false) {
                getTimeDifference(now, scheduledAt)
            } else {
                null
            }
        }

}
