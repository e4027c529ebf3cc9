/*
 * Serves as the launch screen. On Android O and later it creates three notification channels, then
 * asks Firebase for the instance token and registers it for push. It then either shows an
 * environment picker or hands the launch intent to handleDynamicLink and finishes. A switch of
 * environment goes through setEnv, which saves the new key and emits on envLogoutSubject. Two
 * subscriptions made in onCreate react to that emission. They restart the app at once when no
 * session is defined; otherwise they log out first and restart after state.logout settles.
 */
package ui

import android.app.Notification.VISIBILITY_PUBLIC
import android.app.NotificationChannel
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION
import android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import com.google.firebase.iid.FirebaseInstanceId
import com.konektr.android.R
import common.State
import common.extensions.notificationManager
import common.extensions.intentBool
import common.extensions.string
import core.ENV_KEY
import core.FCMToken
import core.currentEnvironment
import core.state
import core.send
import core.PushNotificationsMsg
import core.Session
import core.UserMsg
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import ui.dialog.BaseKonektrDialog

class StartActivity : AppCompatActivity() {

    /**
     * Holds both subscriptions made in onCreate until onDestroy disposes them.
     */
    val disposables = CompositeDisposable()
    /**
     * Emits once for each environment switch made in setEnv, and both pipelines in onCreate start
     * from it.
     */
    val envLogoutSubject = PublishSubject.create<Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notification channels exist only from API 26, so below that level none are created. All
        // three share high importance, do-not-disturb bypass, vibration and public lockscreen
        // visibility; only the call channel sets a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_NEW_MESSAGE,
                    string(R.string.notification_new_message),
                        IMPORTANCE_HIGH
                ).apply {
                    setBypassDnd(true)
                    enableVibration(true)
                    lockscreenVisibility = VISIBILITY_PUBLIC
                    importance = IMPORTANCE_HIGH
                }
            )

            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            NOTIFICATION_CHANNEL_SERVICE,
                            string(R.string.notification_service),
                            IMPORTANCE_HIGH
                    ).apply {
                setBypassDnd(true)
                enableVibration(true)
                lockscreenVisibility = VISIBILITY_PUBLIC
                importance = IMPORTANCE_HIGH
            }
            )

            notificationManager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_NEW_CALL,
                    string(R.string.notification_new_call),
                        IMPORTANCE_HIGH
                ).apply {
                    // Builds an android.resource URI from the package name and the raw resource
                    // id, so new-call notifications play the bundled sound with ringtone usage.
                    val sound = Uri.parse("android.resource://${this@StartActivity.packageName}/${R.raw.skid}")
                    setBypassDnd(true)
                    enableVibration(true)
                    setSound(sound, AudioAttributes.Builder().apply {
                        setContentType(CONTENT_TYPE_SONIFICATION)
                        setUsage(USAGE_NOTIFICATION_RINGTONE)
                    }.build())
                    lockscreenVisibility = VISIBILITY_PUBLIC
                    importance = IMPORTANCE_HIGH
                }
            )
        }

        // Not tied to this screen, which finishes before the token may come. On success the token
        // is stored and push subscription is requested.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instanceIdResult ->
                val fcmToken = instanceIdResult.token
                send(PushNotificationsMsg.UpdateFCMToken(
                    FCMToken(fcmToken, false)
                ))
                send(PushNotificationsMsg.SubscribePushNotifications)
            }


        // combineLatest emits only after both sources have emitted once. A Failure or Value from
        // state.logout reaches it 500 ms after appearing, so a restart after a real logout comes
        // at least half a second after the logout settles.
        disposables.addAll(
            Observables.combineLatest(
                envLogoutSubject,
                state.logout.filter { it is State.Failure || it is State.Value }
                    .delay(500, TimeUnit.MILLISECONDS)
            ).subscribe {
                triggerRebirth(this, intent)
            },
            envLogoutSubject.withLatestFrom(state.session)
                .subscribe { (_, session) ->
                    if(session is Session.Undefined) {
                        // With an Undefined session there is nothing to log out, so the app
                        // restarts straight away.
                        triggerRebirth(this, intent)
                    }
                    else {
                       // The restart then comes from the combineLatest pipeline once state.logout
                       // reports Failure or Value.
                       send(UserMsg.LogOutUser)
                    }
                }
        )

        // The environment picker shows until a restart after a switch clears the flag; picking the
        // current environment goes on as a normal start.
        if (intentBool("ENV_SELECTOR", true)) {
            // intentBool defaults to true, so a launch without the extra shows the picker, and the
            // binder calls back into setEnv.
            BaseKonektrDialog(this, R.layout.dialog_env_selector, false, EnvSelectorDialogBinder(this)).show()
        } else {
            // The callback finishes this screen with no transition animation.
            handleDynamicLink(intent, this) {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After disposal, a logout that completes later no longer triggers a restart from this
        // screen.
        disposables.dispose()
    }

    internal fun setEnv(env: String) {
        // For example, if the current key is "demo" and demo is picked, nothing is saved and no
        // logout is sent.
        if (currentEnvironment.key == env) {
            handleDynamicLink(intent, this) {
                finish()
                overridePendingTransition(0, 0)
            }
            return
        }

        // commit = true writes synchronously, so the new key is on disk before the logout and
        // restart begin.
        getSharedPreferences("Affiliate", Context.MODE_PRIVATE).edit(commit = true) {
            putString(ENV_KEY, env)
        }

        // This emission starts the restart path wired in onCreate.
        envLogoutSubject.onNext(Unit)

    }

}
