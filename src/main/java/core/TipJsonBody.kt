/*
 * Writes the tip amount into a JSON body under the key count.
 */
package core

import common.JsonBuilder

class TipJsonBody(
        private val tip: Int
) : (JsonBuilder) -> Unit {

    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "count" .. tip
        }
    }
}
