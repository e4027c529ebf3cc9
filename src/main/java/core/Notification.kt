/*
 * Models one notification with its type, seen flag and timestamp; the user, article and call
 * tariff are optional.
 */
package core

import common.Timestamp

data class Notification(
    val id: Int,
    val type: NotificationType,
    val seen: Boolean,
    val timestamp: Timestamp,
    val user: User?,
    val additionalData: NotificationAdditionalData,
    val article: NotificationArticle?,
    val callTariff: VideoCallTeriff?
)
