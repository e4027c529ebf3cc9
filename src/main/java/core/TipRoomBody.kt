/*
 * Writes the tip request fields into a JsonBuilder.
 */
package core

import common.JsonBuilder

internal class TipRoomBody( private val amount: Long,
	private val userId: Long,
): (JsonBuilder) -> Unit {
	override fun invoke(p1: JsonBuilder): Unit {
		with(p1) {
			"count" .. amount
			"userId" .. userId
		}
	}
}
