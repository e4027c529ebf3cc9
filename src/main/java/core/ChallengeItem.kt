/*
 * Carries one challenge's optional id and its display name.
 */
package core

data class ChallengeItem(
    val id: Long?,
    val name: String
)
