/*
 * Writes the notification id into a JSON body under the FCMtoken key.
 */
package core

import common.JsonBuilder

internal class LogOutTokenBody(private val notificationId: String) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "FCMtoken" .. notificationId
        }
    }

}
