/*
 * Pairs a revenue figure from calls with one from content, both as Ints.
 */
package core

data class Revenue(
    val callRevenue: Int,
    val contentRevenue: Int
)
