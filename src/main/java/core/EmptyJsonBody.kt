/*
 * Body writer that adds no fields and leaves the JSON builder unchanged.
 */
package core

import common.JsonBuilder

internal object EmptyJsonBody : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {

    }
}
