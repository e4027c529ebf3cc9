/*
 * Reports the remaining claps as purchased, acquired and total counts.
 */
package core

data class GiveClapsResponse(
    val remainingPurchasedClaps: Int,
    val remainingAcquiredClaps: Int,
    val remainingTotalClaps: Int
)
