/*
 * Property reference for AppState.conversationsList, read from the receiver once it is cast to
 * AppState.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ConversationsListProperty :
    PropertyReference1Impl(AppState::class.java, "conversationsList", "getConversationsList()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).conversationsList
}
