/*
 * Describes a user with display data and follow status; availability state is optional, defaulting
 * to null.
 */
package core

import signaling.AvailabilityState

data class FollowingItem(
    val id: UserId,
    val image: String,
    val username: String,
    val userType: UserType,
    val isFollowed: Boolean,
    val availabilityState: AvailabilityState? = null
)
