package core

import common.Timestamp

/**
 * Only joined is required; the last-action times and all three revenues may be null.
 */
data class UserStatistics(
    /**
     * Time when profile was created
     */
    val joined: Timestamp,

    /**
     * Last time selected user had any action
     */
    val lastActionWithAny: Timestamp?,

    /**
     * Last time when currently logged user had any interaction with selected user
     */
    val lastActionWithCurrent: Timestamp?,

    val todayRevenue: Revenue?,

    val monthRevenue: Revenue?,

    val lifetimeRevenue: Revenue?
)
