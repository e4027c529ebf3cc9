/*
 * Property reference that returns userSearchList from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUserSearchListProperty : PropertyReference1Impl(AppState::class.java, "userSearchList", "getUserSearchList()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).userSearchList
	}
}
