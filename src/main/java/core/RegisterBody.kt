/*
 * Fills a JSON body with the registration username, email, password and image, plus the time zone
 * id, and adds articleId when one is set.
 */
package core

import common.JsonBuilder

internal class RegisterBody(
    private val userData: RegistrationData,
    private val timeZoneId: String
) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "username" .. userData.username
            "email" .. userData.email
            "password" .. userData.password
            "image" .. userData.image
            "timezone" .. timeZoneId
            // When articleId is null, the key is left out instead of being written as null.
            userData.articleId?.let { "articleId" .. it }
        }
    }
}
