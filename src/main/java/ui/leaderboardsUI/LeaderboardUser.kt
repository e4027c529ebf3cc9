/*
 * Holds one leaderboard row: identity, role, follow flag, and optional claps, credits and
 * challenge counts.
 */
package ui.leaderboardsUI

import core.UserType

data class LeaderboardUser(
    val id: Long,
    val image: String?,
    val username: String,
    val role: UserType,
    val isFollowed: Boolean,
    val claps: Long?,
    val credits: Long?,
    val challenge: Challenge?
) {
    // image is left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LeaderboardUser) return false
        // Compares every constructor field except image, so two entries that differ only in image
        // are equal, which matches hashCode.
        return id == other.id &&
            username == other.username &&
            role == other.role &&
            isFollowed == other.isFollowed &&
            claps == other.claps &&
            credits == other.credits &&
            challenge == other.challenge
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals with a multiplier of 31, and null fields add 0.
        var result = id.hashCode()
        result = result * 31 + username.hashCode()
        result = result * 31 + role.hashCode()
        result = result * 31 + isFollowed.hashCode()
        result = result * 31 + (claps?.hashCode() ?: 0)
        result = result * 31 + (credits?.hashCode() ?: 0)
        result = result * 31 + (challenge?.hashCode() ?: 0)
        return result
    }

    /**
     * As a data class, Challenge compares by its all and completed values, while the generated
     * toString still prints image.
     */
    data class Challenge(val all: Long, val completed: Long)
}
