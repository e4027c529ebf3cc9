/*
 * Property reference that reads tipsSent from an AppState; any other receiver type fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppTipsSentProperty : PropertyReference1Impl(
		AppState::class.java,
		"tipsSent",
		"getTipsSent()Lcommon/State;",
		0
) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).tipsSent
	}
}
