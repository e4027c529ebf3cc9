/*
 * Same check as ReceivedMessageMatcher: two ConversationMessage values with matching id.id.
 */
package ui

import core.ConversationMessage

object SentMessageMatcher: Function2<Any?, Any?, Boolean> {
    override fun invoke(first: Any?, second: Any?): Boolean =
        first is ConversationMessage && second is ConversationMessage && first.id.id == second.id.id
}
