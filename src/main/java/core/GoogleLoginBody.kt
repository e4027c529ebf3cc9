/*
 * Fills a JSON body with the token's raw value under googleToken and the time zone id under
 * timezone.
 */
package core

import common.JsonBuilder

internal class GoogleLoginBody(private val gToken: Token, private val timeZoneId: String) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "googleToken" .. gToken.value
            "timezone" .. timeZoneId
        }
    }
}
