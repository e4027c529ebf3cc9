/*
 * Property reference that returns userFollowing from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUserFollowingProperty : PropertyReference1Impl(AppState::class.java, "userFollowing", "getUserFollowing()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).userFollowing
	}
}
