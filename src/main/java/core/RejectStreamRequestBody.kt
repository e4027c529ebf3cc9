/*
 * Builds the stream request rejection body, which holds only the roomId.
 */
package core

import common.JsonBuilder

internal class RejectStreamRequestBody( private val roomId: Long,
): (JsonBuilder) -> Unit {
	override fun invoke(p1: JsonBuilder): Unit {
		with(p1) {
			"roomId" .. roomId
		}
	}
}
