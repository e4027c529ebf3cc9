/*
 * Exposes AppState.bannerLeaderboards as a property reference whose getter signature declares a
 * common.State result.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object BannersLeaderboardsProperty :
    PropertyReference1Impl(AppState::class.java, "bannerLeaderboards", "getBannerLeaderboards()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).bannerLeaderboards
}
