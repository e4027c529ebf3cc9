/*
 * Fills a JSON body with the Facebook token's raw value and the time zone id, adding articleId
 * only when one was given.
 */
package core

import common.JsonBuilder

internal class FacebookLoginBody(
    private val fbToken: Token,
    private val timeZoneId: String,
    private val articleId: Int?
) : (JsonBuilder) -> Unit{
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "fbToken" .. fbToken.value
            "timezone" .. timeZoneId
            // A null articleId leaves the key out of the body entirely.
            articleId?.let { "articleId" .. it }
        }
    }

}
