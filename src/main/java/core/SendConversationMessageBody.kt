/*
 * Writes the given text into the JSON builder under the key "text".
 */
package core

import common.JsonBuilder

internal class SendConversationMessageBody(val text: String) : (JsonBuilder) -> Unit {
    override fun invoke(p1: JsonBuilder) {
        with(p1) { "text"..text }
    }
}
