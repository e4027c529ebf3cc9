/*
 * Handles device subscription to push notifications and the reading of incoming FCM messages.
 * updatePushNotifications works in three steps driven by messages. SubscribePushNotifications
 * starts the subscribePushNotifications load and issues the subscribe request.
 * SubscribePushNotificationsFinished records the result and queues UpdateFCMToken. UpdateFCMToken
 * stores the token and resets the load state to State.Null. Incoming messages become a
 * PushNotificationType plus title and body, and the extension properties map each type to an int
 * id, a name and a localized label.
 */
package core

import android.content.Context
import android.os.Build
import com.google.firebase.messaging.RemoteMessage
import com.konektr.android.R
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.io
import common.jsonBody
import common.load
import common.loadFinished
import common.noIo
import common.extensions.string
import effects.runHttp
import okhttp3.Response

val uuid = "device_UUID"

/**
 * The platform and type are fixed to "ANDROID" and "RELEASE". The last field is the manufacturer
 * and model joined by a single space.
 */
fun AppState.getAuthorizationData() = AuthorizationData(
    deviceId,
    "ANDROID",
    "RELEASE",
    listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ")
)

/**
 * SubscribePushNotifications does nothing (same state, noIo) when fcmToken has no value. Otherwise
 * load returns the new loading state paired with the request IO. The finished message marks the
 * token with a flag that is true only for an Either.Value result. The token's value comes from the
 * message, and its other fields come from the current fcmToken.
 */
fun AppState.updatePushNotifications(
    http: (Http) -> Either<HttpError, Response>,
    m: PushNotificationsMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is PushNotificationsMsg.SubscribePushNotifications -> withToken { token ->
        (if (fcmToken.value == null)
            null
        else
            subscribePushNotifications.load(
                { true },
                subscribePushNotification(
                    http,
                    fcmToken,
                    deviceId,
                    getAuthorizationData(),
                    token
                ) { PushNotificationsMsg.SubscribePushNotificationsFinished(fcmToken, it) }
            ).let { loaded ->
                copy(subscribePushNotifications = loaded.first) to loaded.second
            }) ?: (this to noIo)
    }
    is PushNotificationsMsg.SubscribePushNotificationsFinished -> copy(
        subscribePushNotifications = subscribePushNotifications.loadFinished(m.result)
    ) to io { PushNotificationsMsg.UpdateFCMToken(fcmToken.copy(m.token.value, m.result is Either.Value)) }
    is PushNotificationsMsg.UpdateFCMToken -> copy(
        fcmToken = m.fcmToken,
        subscribePushNotifications = State.Null
    ) to noIo
}

/**
 * Builds an IO without running it. When the IO runs, it posts the device id, platform, type and
 * FCM token to user/subscribe with the auth headers. The runHttp outcome is wrapped by message
 * into the Msg that the IO produces.
 */
fun subscribePushNotification(
    http: (Http) -> Either<HttpError, Response>,
    fcmToken: FCMToken,
    deviceId: String,
    authData: AuthorizationData,
    token: Token,
    message: (Either<ApiError, Unit>) -> Msg
): IO<Msg> =
    io {
        message(
            Http.Post(
                server("user/subscribe"), headers(token),
                jsonBody {
                    "uuid"..deviceId
                    "platform"..authData.platform
                    "type"..authData.type
                    // A null token value leaves the FCMtoken key out of the body rather than
                    // sending it empty.
                    fcmToken.value?.let { "FCMtoken"..it }
                }
            ).runHttp(http)
        )
    }

/**
 * Gives each type an int from 0 to 10. The two IN_CALL entries are matched by equality, while the
 * rest are matched with is.
 */
val PushNotificationType.id: Int
    get() = when (this) {
        is PushNotificationType.NEW_MESSAGE -> 0
        is PushNotificationType.NEW_CALL -> 1
        is PushNotificationType.NEW_ARTICLE -> 2
        is PushNotificationType.SYSTEM_NOTIFICATION -> 3
        is PushNotificationType.GENERAL_NOTIFICATION -> 4
        is PushNotificationType.PUBLISHER_APPROVED -> 5
        is PushNotificationType.PUBLISHER_DECLINED -> 6
        PushNotificationType.IN_CALL_CHARGE_CREDIT -> 7
        PushNotificationType.IN_CALL_BUY_PREMIUM -> 8
        is PushNotificationType.START_STREAM -> 9
        is PushNotificationType.UNKNOWN -> 10
    }

/**
 * The IN_CALL names differ from the type strings that parseNotificationType accepts
 * ("CHARGE_CREDIT", "BUY_PREMIUM"), so feeding a name back into the parser yields UNKNOWN.
 */
val PushNotificationType.name: String
    get() = when (this) {
        is PushNotificationType.NEW_MESSAGE -> "NEW_MESSAGE"
        is PushNotificationType.NEW_CALL -> "NEW_CALL"
        is PushNotificationType.NEW_ARTICLE -> "NEW_ARTICLE"
        is PushNotificationType.SYSTEM_NOTIFICATION -> "SYSTEM_NOTIFICATION"
        is PushNotificationType.GENERAL_NOTIFICATION -> "GENERAL_NOTIFICATION"
        is PushNotificationType.PUBLISHER_APPROVED -> "PUBLISHER_APPROVED"
        is PushNotificationType.PUBLISHER_DECLINED -> "PUBLISHER_DECLINED"
        PushNotificationType.IN_CALL_CHARGE_CREDIT -> "IN_CALL_CHARGE_CREDIT"
        PushNotificationType.IN_CALL_BUY_PREMIUM -> "IN_CALL_BUY_PREMIUM"
        is PushNotificationType.START_STREAM -> "START_STREAM"
        is PushNotificationType.UNKNOWN -> "UNKNOWN"
    }

/**
 * With a notification part, a missing title or body becomes "". Without one, the data map must
 * hold both title and body, or the !! throws a NullPointerException.
 */
fun RemoteMessage.parseNotificationData(): NotificationObject {
    val notificationType = data.parseNotificationType()
    // Falls back to the data payload when the message carries no notification part
    val notificationData = notification?.let {
        NotificationData(
            it.title ?: "",
            it.body ?: ""
        )
    } ?: NotificationData(
        data["title"]!!,
        data["body"]!!
    )
    return NotificationObject(notificationType, notificationData)
}

/**
 * A missing or unrecognized "type" gives UNKNOWN. The types that carry an id throw when their key
 * is absent, because getValue is used. START_STREAM also throws on a non-numeric id. For example,
 * type "NEW_CALL" with userId "42" gives NEW_CALL("42").
 */
fun Map<String, String>.parseNotificationType(): PushNotificationType = when (get("type")) {
    "NEW_CALL" -> PushNotificationType.NEW_CALL(getValue("userId"))
    "SYSTEM_NOTIFICATION" -> PushNotificationType.SYSTEM_NOTIFICATION
    "NEW_MESSAGE" -> PushNotificationType.NEW_MESSAGE(getValue("userId"))
    "GENERAL_NOTIFICATION" -> PushNotificationType.GENERAL_NOTIFICATION
    "PUBLISHER_DECLINED" -> PushNotificationType.PUBLISHER_DECLINED
    "BUY_PREMIUM" -> PushNotificationType.IN_CALL_BUY_PREMIUM
    "PUBLISHER_APPROVED" -> PushNotificationType.PUBLISHER_APPROVED
    "CHARGE_CREDIT" -> PushNotificationType.IN_CALL_CHARGE_CREDIT
    "NEW_ARTICLE" -> PushNotificationType.NEW_ARTICLE(getValue("articleId"))
    "START_STREAM" -> PushNotificationType.START_STREAM(getValue("notificationId").toLong())
    else -> PushNotificationType.UNKNOWN
}

/**
 * SYSTEM_NOTIFICATION, GENERAL_NOTIFICATION and UNKNOWN all share the notification_unknown label.
 */
fun PushNotificationType.getNameForCount(context: Context): String =
    when (this) {
        is PushNotificationType.NEW_MESSAGE -> context.string(R.string.notification_new_message)
        is PushNotificationType.NEW_CALL -> context.string(R.string.new_call)
        is PushNotificationType.NEW_ARTICLE -> context.string(R.string.notification_new_article)
        is PushNotificationType.SYSTEM_NOTIFICATION -> context.string(R.string.notification_unknown)
        is PushNotificationType.GENERAL_NOTIFICATION -> context.string(R.string.notification_unknown)
        is PushNotificationType.PUBLISHER_APPROVED -> context.string(R.string.publisher_approved)
        is PushNotificationType.PUBLISHER_DECLINED -> context.string(R.string.publisher_declined)
        is PushNotificationType.UNKNOWN -> context.string(R.string.notification_unknown)
        PushNotificationType.IN_CALL_CHARGE_CREDIT -> context.string(R.string.notification_charge_credits)
        PushNotificationType.IN_CALL_BUY_PREMIUM -> context.string(R.string.notification_buy_premium)
        is PushNotificationType.START_STREAM -> context.string(R.string.notification_stream)
    }
