/*
 * Property reference that returns bannerProfile from an AppState passed as the receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object BannersProfileProperty :
    PropertyReference1Impl(AppState::class.java, "bannerProfile", "getBannerProfile()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).bannerProfile
}
