/*
 * Holds the chosen presenters and credit battle settings for an invitation.
 */
package ui.streamingUI

import core.PublisherSearchItem

data class InvitationParameters(
    val presenters: Set<PublisherSearchItem> = setOf(),
    val creditBattleEnabled: Boolean = true,
    val creditBattleGoal: Int? = null,
)
