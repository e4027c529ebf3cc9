/*
 * Reads AppState.bannerConversations through a property reference. The name passed to the base and
 * the field read are the same.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object BannersConversationsProperty :
    PropertyReference1Impl(AppState::class.java, "bannerConversations", "getBannerConversations()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).bannerConversations
}
