/*
 * Builds an updated leaderboards filter from the old one in the pair and pushes it to the
 * BehaviorSubject, which keeps it as the latest value for later subscribers.
 */
package ui.leaderboardsUI

import common.NestedScope

import io.reactivex.subjects.BehaviorSubject

class FilterSubjectBinder(val subject: BehaviorSubject<LeaderboardsFilter>) :
    (
    NestedScope,
    Pair<Triple<LeaderboardPeriods, LeaderboardUserType, LeaderboardPurchaseType>, LeaderboardsFilter>
) -> Unit {

    override fun invoke(
        p1: NestedScope,
        p2: Pair<Triple<LeaderboardPeriods, LeaderboardUserType, LeaderboardPurchaseType>, LeaderboardsFilter>
    ) {
        val oldFilter = p2.second
        // The arguments are positional, so they fill the first three copy parameters in order and
        // the rest keep the old filter's values.
        val newFilter = oldFilter.copy(
            p2.first.first,
            p2.first.second,
            p2.first.third
        )
        subject.onNext(newFilter)
    }
}
