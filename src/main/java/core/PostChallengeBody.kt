/*
 * Writes the challenge request fields into a JsonBuilder through its .. operator.
 */
package core

import common.JsonBuilder

internal class PostChallengeBody( private val challengeName: String,
	private val challengeValue: Int,
): (JsonBuilder) -> Unit {
	override fun invoke(p1: JsonBuilder): Unit {
		with(p1) {
			"name" .. challengeName
			"credits" .. challengeValue
		}
	}
}
