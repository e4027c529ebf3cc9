/*
 * Property reference reading the userProfile field of AppState, whose getter signature gives a
 * common.State result.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object CurrentUserProfileProperty :
    PropertyReference1Impl(AppState::class.java, "userProfile", "getUserProfile()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).userProfile
}
