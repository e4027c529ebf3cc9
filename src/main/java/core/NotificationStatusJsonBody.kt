/*
 * Writes notificationStatus.name into the JSON body under the key status.
 */
package core

import common.JsonBuilder

class NotificationStatusJsonBody(
        private val notificationStatus: NotificationStatus
) : (JsonBuilder) -> Unit {

    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "status" .. notificationStatus.name
        }
    }
}
