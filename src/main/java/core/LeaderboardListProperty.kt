/*
 * Reads AppState.leaderboardList via a property reference. A receiver that is not an AppState
 * makes the cast throw.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object LeaderboardListProperty :
    PropertyReference1Impl(AppState::class.java, "leaderboardList", "getLeaderboardList()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).leaderboardList
}
