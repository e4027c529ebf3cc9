/*
 * Writes the single given email field into a JSON request body.
 */
package core

import common.JsonBuilder

internal class RecoverPasswordBody(private val email: String) : (JsonBuilder)-> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "email" .. email
        }
    }

}
