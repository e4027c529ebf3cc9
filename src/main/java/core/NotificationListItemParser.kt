/*
 * Function object that delegates to parseNotificationItem, with no error wrapping, so exceptions
 * reach the caller.
 */
package core

import common.Json

internal class NotificationListItemParser : (Json) -> Notification {
    override fun invoke(json: Json): Notification = parseNotificationItem(json)
}
