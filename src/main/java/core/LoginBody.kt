/*
 * Fills a JSON body with the email and password taken from the given LoginData.
 */
package core

import common.JsonBuilder

internal class LoginBody(private val userData: LoginData) : (JsonBuilder) -> Unit{
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "email" .. userData.email
            "password" .. userData.password
        }
    }

}
