/*
 * Exposes Json.parseConversationItem as a function value, passing its nullable result through.
 */
package core

import common.Json

object ParseConversationItemRef : (Json) -> ConversationItem? {
    override fun invoke(p1: Json): ConversationItem? {
        return p1.parseConversationItem()
    }
}
