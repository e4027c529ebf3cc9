/*
 * Property reference that returns selectedContentGender from an AppState; a receiver that is not
 * an AppState fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppSelectedContentGenderProperty : PropertyReference1Impl(AppState::class.java, "selectedContentGender", "getSelectedContentGender()Lcore/Gender;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).selectedContentGender
	}
}
