/*
 * Property reference for AppState.isInConversationDetail. As an is-prefixed property, its getter
 * keeps that name and returns a UserId.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object IsInConversationDetailProperty : PropertyReference1Impl(
    AppState::class.java,
    "isInConversationDetail",
    "isInConversationDetail()Lcore/UserId;",
    0
) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).isInConversationDetail
}
