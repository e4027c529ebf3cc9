/*
 * Exposes Json.parseConversationMessage as a function value, returning its nullable result
 * unchanged.
 */
package core

import common.Json

object ParseConversationMessageRef : (Json) -> ConversationMessage? {
    override fun invoke(p1: Json): ConversationMessage? {
        return p1.parseConversationMessage()
    }

}
