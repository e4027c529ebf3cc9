/*
 * Property reference for AppState.bannerDiscover, returned from get after casting the untyped
 * receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object BannersDiscoverProperty :
    PropertyReference1Impl(AppState::class.java, "bannerDiscover", "getBannerDiscover()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).bannerDiscover
}
