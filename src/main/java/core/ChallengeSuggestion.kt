/*
 * Holds one challenge suggestion with its enabled flag and creation and update dates.
 */
package core

import java.util.Date

data class ChallengeSuggestion(
    val id: Long,
    val name: String,
    val enabled: Boolean,
    val createdAt: Date,
    val updatedAt: Date
)
