/*
 * Messages for the push-notification flow: a subscribe request, its finished outcome carrying the
 * token and result, and a token update.
 */
package core

import common.Either

sealed class PushNotificationsMsg: Msg() {
    object SubscribePushNotifications : PushNotificationsMsg()
    data class SubscribePushNotificationsFinished(val token: FCMToken, val result: Either<ApiError, Unit>) : PushNotificationsMsg()
    data class UpdateFCMToken(val fcmToken: FCMToken) : PushNotificationsMsg()
}
