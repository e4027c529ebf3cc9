/*
 * Fills a JSON request body with the single productId field given at construction.
 */
package core

import common.JsonBuilder

internal class CreatePaymentBody(private val productId: String) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "productId" .. productId
        }
    }
}
