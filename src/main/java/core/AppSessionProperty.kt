/*
 * Property reference that reads session from an AppState; any other receiver type fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppSessionProperty : PropertyReference1Impl(AppState::class.java, "session",
	"getSession()Lcore/Session;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).session
	}
}
