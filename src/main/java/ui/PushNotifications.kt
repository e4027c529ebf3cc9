/*
 * Turns an incoming push NotificationObject into a posted system notification, a started call
 * service, an in-app message or a stream event, and holds the shared reactive state around that.
 * showNotification registers channels on Android O and later, fills a builder with the push title
 * and body, then branches on the type to build a TaskStackBuilder back stack; several types return
 * before anything is posted. After posting, on Android N and later, it adds a group summary when
 * more than one other active notification shares the type's group key. Filters live as an
 * immutable list in a BehaviorSubject, and the last push text is kept in shared preferences.
 */
package ui

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.edit
import com.konektr.android.R
import common.extensions.color
import common.extensions.log
import common.extensions.notificationManager
import common.extensions.preferences
import common.extensions.string
import common.extensions.toHtml
import core.ArticleId
import core.ArticlesMsg
import core.CallMsg
import core.NotificationObject
import core.PushNotificationType
import core.UserId
import core.id
import core.name
import core.getNameForCount
import core.send
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import ui.articlesUI.articleDetailIntent
import ui.callUI.CallService
import ui.homeUI.HomeActivity
import ui.sessionUI.LoginActivity

/**
 * Emits a new list made of the current list plus the filter, so subscribers always receive the
 * whole set. Adding the same filter twice leaves it in the list twice.
 */
fun addPushNotificationFilter(filter: NotificationFilter) =
    notificationFilterSubject.onNext((notificationFilterSubject.value ?: emptyList()).plus(filter))

/**
 * Drops every element equal to the filter, so duplicates are removed together. Removing a filter
 * that is absent still emits an unchanged list.
 */
fun removePushNotificationFilter(filter: NotificationFilter) =
    notificationFilterSubject.onNext((notificationFilterSubject.value ?: emptyList()).filter { it != filter })

private const val PREFERENCE_LAST_PUSH_TEXT = "LAST_PUSH_TEXT"

/**
 * Passing null for a SharedPreferences string value removes the key. The core-ktx edit block
 * applies the change asynchronously by default.
 */
internal fun Context.saveLastMessage(text: String?) {
    preferences.edit {
        putString(PREFERENCE_LAST_PUSH_TEXT, text)
    }
}

/**
 * Returns null when no text has been saved or the key was removed.
 */
private fun Context.loadLastMessage(): String? = preferences.getString(PREFERENCE_LAST_PUSH_TEXT, null)

/**
 * Creates and shows a notification for the received push message.
 */
@SuppressLint("NewApi")
fun Context.showNotification(notification: NotificationObject) {

    // On O and later the three channels are registered on every call. Re-registering an existing
    // channel id does not reset settings the user changed. Only NOTIFICATION_CHANNEL_NEW_MESSAGE
    // is used by the builders in this function.
    val builder: NotificationCompat.Builder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL_NEW_MESSAGE, string(R.string.notification_new_message), NotificationManager.IMPORTANCE_HIGH).apply {
                setBypassDnd(true)
                enableVibration(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                importance = NotificationManager.IMPORTANCE_HIGH
            })
            notificationManager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL_SERVICE, string(R.string.notification_service), NotificationManager.IMPORTANCE_HIGH).apply {
                setBypassDnd(true)
                enableVibration(true)
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                importance = NotificationManager.IMPORTANCE_HIGH
            })
            notificationManager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL_NEW_CALL, string(R.string.notification_new_call), NotificationManager.IMPORTANCE_HIGH).apply {
                // getIdentifier returns 0 when no raw resource with this name exists.
                val res = resources.getIdentifier("receiving", "raw", packageName)
                // resource id of the incoming call sound
                val soundUri = Uri.parse("android.resource://${packageName}/$res")
                setBypassDnd(true)
                enableVibration(true)
                // Ringtone usage makes the platform play this sound through the ringtone stream
                // rather than as a short alert.
                setSound(soundUri, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                importance = NotificationManager.IMPORTANCE_HIGH
            })
            // Builders before O take no channel id, so the channel settings above do not apply
            // there.
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_NEW_MESSAGE)
        } else NotificationCompat.Builder(this)

    // Starts the back stack with HomeActivity's manifest parents. The branches below push
    // activities on top, so Back from the opened screen walks down through them.
    val stackBuilder = androidx.core.app.TaskStackBuilder.create(this)
    stackBuilder.addParentStack(HomeActivity::class.java)

    with(builder) {
        setSmallIcon(R.drawable.icon_man_for_you_transparent)
        color = color(R.color.black)
        setContentTitle(notification.notificationData.title.toHtml())
        setContentText(notification.notificationData.body.toHtml())
        setStyle(NotificationCompat.BigTextStyle().bigText(notification.notificationData.body.toHtml()))
        // The group key is the type name. The summary step below finds sibling notifications by
        // this key.
        setGroup(notification.type.name)
        setAutoCancel(true)
    }

    log(notification.type, "NotificationType: ${notification.type}")

    // NEW_CALL and both IN_CALL types always return without posting. START_STREAM returns when an
    // in-app subscriber exists. Every other type falls through to post a notification.
    when (notification.type) {
        is PushNotificationType.NEW_MESSAGE -> {
            val intent = conversationDetailIntent(UserId(notification.type.userId))

            stackBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
            stackBuilder.addNextIntent(intent)
        }
        is PushNotificationType.NEW_ARTICLE -> {
            val intent = articleDetailIntent(ArticleId(notification.type.articleId))

            stackBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
            stackBuilder.addNextIntent(intent)

            // Also asks the article list to reload, alongside queuing the detail screen.
            send(ArticlesMsg.RefreshAllArticlesList)
        }
        is PushNotificationType.NEW_CALL -> {
            // Stops any running CallService first, so the new start carries this caller's extras.
            stopService(Intent(this, CallService::class.java))
            try {
                // prepareMainLooper throws when a main looper already exists, so the exception is
                // caught, printed, and execution continues.
                Looper.prepareMainLooper()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val serviceIntent = Intent(this, CallService::class.java)
                    .putExtra("extra_receive_call_user_id", notification.type.userId)
                    .putExtra("title", notification.notificationData.title)
                    .putExtra("body", notification.notificationData.body)

            // From O onward, background service starts must go through startForegroundService. The
            // platform then expects the service to call startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
            // No notification is posted here for calls; anything shown is left to CallService.
            return
        }
        PushNotificationType.PUBLISHER_APPROVED,
        PushNotificationType.PUBLISHER_DECLINED -> {
            // Adds LoginActivity's parents above HomeActivity's, then LoginActivity itself on top.
            stackBuilder.addParentStack(LoginActivity::class.java)
            stackBuilder.addNextIntent(Intent(this, LoginActivity::class.java))
        }
        PushNotificationType.IN_CALL_CHARGE_CREDIT -> {
            // The in-call prompt is delivered over the message bus instead of the notification
            // shade.
            send(CallMsg.NewCallNotification(notification = PushNotificationType.IN_CALL_CHARGE_CREDIT))
            return
        }
        PushNotificationType.IN_CALL_BUY_PREMIUM -> {
            send(CallMsg.NewCallNotification(notification = PushNotificationType.IN_CALL_BUY_PREMIUM))
            return
        }
        PushNotificationType.SYSTEM_NOTIFICATION -> {
            stackBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
        }
        PushNotificationType.GENERAL_NOTIFICATION -> {
            stackBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
        }
        is PushNotificationType.UNKNOWN -> {
            stackBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
        }
        is PushNotificationType.START_STREAM -> {
            when {
                // hasObservers is true only while something is subscribed to
                // streamNotificationObservable. In that case the id is delivered in-app and
                // nothing is posted.
                streamNotificationSubject.hasObservers() -> {
                    streamNotificationSubject.onNext(notification.type.notificationId)
                    return
                }
                else -> stackBuilder.addNextIntent(
                        with(HomeActivity) { getIntentForNotification(
                                notification.type.notificationId) })
            }
        }
    }

    // The request code is notification.id. FLAG_CANCEL_CURRENT cancels an existing PendingIntent
    // with the same code and intents before creating a new one.
    builder.setContentIntent(stackBuilder.getPendingIntent(notification.id, PendingIntent.FLAG_CANCEL_CURRENT))

    // Tag plus id identifies the notification, so a second push with the same type and id replaces
    // the first.
    notificationManager.notify(notification.type.name, notification.id, builder.build())

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val activeNotifications = notificationManager.activeNotifications
        // Sibling notifications are those carrying the same group key, minus any whose id equals
        // notification.type.id, the id the summary itself is posted under.
        val groupNotifications = activeNotifications
                .filter { it.notification.group == notification.type.name }
                .filter { it.id != notification.type.id }

        // Example: after the second NEW_MESSAGE both are counted (size 2) and a summary is posted.
        // A lone notification gets no summary.
        if (groupNotifications.size > 1) {
            // A separate stack gives the summary its own tap target. For NEW_MESSAGE and
            // NEW_ARTICLE this is HomeActivity rather than a single item.
            val newBuilder = androidx.core.app.TaskStackBuilder.create(this)
            when (notification.type) {
                is PushNotificationType.NEW_MESSAGE -> {
                    newBuilder.addParentStack(HomeActivity::class.java)
                    newBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
                }
                is PushNotificationType.NEW_ARTICLE -> {
                    newBuilder.addParentStack(HomeActivity::class.java)
                    newBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
                }
                PushNotificationType.PUBLISHER_APPROVED,
                PushNotificationType.PUBLISHER_DECLINED -> {
                    newBuilder.addParentStack(LoginActivity::class.java)
                    newBuilder.addNextIntent(Intent(this, LoginActivity::class.java))
                }
                is PushNotificationType.NEW_CALL -> {
                }
                PushNotificationType.SYSTEM_NOTIFICATION -> {
                    newBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
                }
                PushNotificationType.GENERAL_NOTIFICATION -> {
                    newBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
                }
                is PushNotificationType.UNKNOWN -> {
                    newBuilder.addNextIntent(Intent(this, HomeActivity::class.java))
                }
                is PushNotificationType.START_STREAM -> {
                    // Rechecked here: a subscriber that appeared after the first check receives
                    // the id, and no summary is built.
                    if (streamNotificationSubject.hasObservers()) {
                        streamNotificationSubject.onNext(notification.type.notificationId)
                        return
                    }
                    newBuilder.addNextIntent(
                            with(HomeActivity) { getIntentForNotification(
                                    notification.type.notificationId) })
                }
                else -> {
                }
            }

            val summary = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_NEW_MESSAGE)
            } else NotificationCompat.Builder(this)
            summary.setAutoCancel(true)
            summary.createHeadsUpContentView()

            summary.setContentTitle(string(R.string.app_name))

            // Used as an expression over PushNotificationType, this when must stay exhaustive, so
            // every new type needs a summary text here.
            val messagesText = when (notification.type) {
                is PushNotificationType.NEW_MESSAGE -> string(R.string.notification_new_message)
                is PushNotificationType.NEW_ARTICLE -> string(R.string.notification_new_article)
                is PushNotificationType.NEW_CALL -> string(R.string.new_call)
                PushNotificationType.PUBLISHER_APPROVED -> string(R.string.publisher_approved)
                PushNotificationType.PUBLISHER_DECLINED -> string(R.string.publisher_declined)
                PushNotificationType.SYSTEM_NOTIFICATION -> string(R.string.notification_unknown)
                PushNotificationType.GENERAL_NOTIFICATION -> string(R.string.notification_unknown)
                is PushNotificationType.UNKNOWN -> string(R.string.notification_unknown)
                PushNotificationType.IN_CALL_CHARGE_CREDIT -> string(R.string.notification_charge_credits)
                PushNotificationType.IN_CALL_BUY_PREMIUM -> string(R.string.notification_buy_premium)
                is PushNotificationType.START_STREAM -> string(R.string.notification_stream)
            }
            summary.setContentText(messagesText)

            summary.setSmallIcon(R.drawable.icon_man_for_you_transparent)
            summary.color = color(R.color.black)

            val style = NotificationCompat.InboxStyle()
            // Reads each sibling's title from its extras and skips those without one. toString
            // flattens any HTML styling into plain text.
            groupNotifications.filter { it.notification.extras.get("android.title") != null }
                    .forEach { style.addLine(it.notification.extras.get("android.title").toString()) }
            // Example: three siblings give "3 x " followed by the type's count name from
            // getNameForCount.
            style.setSummaryText(groupNotifications.size.toString() + " x " + notification.type.getNameForCount(this))

            summary.setStyle(style)
            summary.setGroup(notification.type.name)
            // Together with the matching group key, this makes the platform collapse the siblings
            // under this notification.
            summary.setGroupSummary(true)
            summary.setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MAX)
            summary.setContentIntent(newBuilder.getPendingIntent(notification.type.id, PendingIntent.FLAG_CANCEL_CURRENT))
            // Tag and id are fixed per type, so each new summary replaces the previous one for
            // that type.
            notificationManager.notify(notification.type.name, notification.type.id, summary.build())
        }
    }
}

/**
 * Channel ids persist on the device with the user's settings. Renaming one creates a new channel
 * instead of changing the old one.
 */
val NOTIFICATION_CHANNEL_NEW_MESSAGE = "NOTIFICATION_CHANNEL_NEW_MESSAGE"
val NOTIFICATION_CHANNEL_NEW_CALL = "NOTIFICATION_CHANNEL_NEW_CALL"
val NOTIFICATION_CHANNEL_SERVICE = "NOTIFICATION_CHANNEL_SERVICE"

/**
 * Starts with an empty list, so value is set from the outset and every new subscriber first
 * receives the current list.
 */
val notificationFilterSubject = BehaviorSubject.createDefault(listOf<NotificationFilter>())
/**
 * As a PublishSubject, it delivers only items emitted after a subscriber joins.
 */
val receivedNotificationSubject = PublishSubject.create<NotificationObject>()
/**
 * Private, so only showNotification can emit stream ids.
 */
private val streamNotificationSubject = PublishSubject.create<Long>()
/**
 * share keeps one subscription to the subject while at least one subscriber exists, which is what
 * hasObservers checks above. Ids are only emitted after that check succeeds, so none are dropped
 * for lack of listeners.
 */
val streamNotificationObservable: Observable<Long> = streamNotificationSubject
        .map { it }
        .share()
