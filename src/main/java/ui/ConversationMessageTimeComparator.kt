/*
 * Orders messages by ascending timestamp milliseconds; null arguments throw NullPointerException.
 */
package ui

import core.ConversationMessage

class ConversationMessageTimeComparator  : Comparator<ConversationMessage> {
    override fun compare(o1: ConversationMessage?, o2: ConversationMessage?): Int {
        return compareValues(o1!!.timestamp.ms, o2!!.timestamp.ms)
    }
}
