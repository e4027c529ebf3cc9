/*
 * Property reference that returns userStatistics from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppUserStatisticsProperty : PropertyReference1Impl(AppState::class.java, "userStatistics", "getUserStatistics()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).userStatistics
	}
}
