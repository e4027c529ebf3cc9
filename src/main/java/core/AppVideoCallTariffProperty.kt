/*
 * Property reference that returns videoCallTariff from an AppState; a receiver of any other type
 * fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

internal object AppVideoCallTariffProperty : PropertyReference1Impl(AppState::class.java, "videoCallTariff", "getVideoCallTariff()Lcommon/State;", 0) {
	override fun get(receiver: Any?): Any? {
		return (receiver as AppState).videoCallTariff
	}
}
