/*
 * Holds process-wide singletons that other code reads directly: the signaling clients, one HTTP
 * client with a shared cookie store, JSON mappers, a socket lifecycle per socket, and Rx subjects
 * for call state and connectivity. Extensions cast a View's activity application or a Context's
 * application context to App, so callers can read state or send a Msg without holding App.
 */
package core

import android.app.Activity
import android.content.Context
import android.view.View
import call.CallState
import com.google.gson.GsonBuilder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import common.extensions.activity
import common.gson.registerData
import common.gson.registerTypes
import common.gson.session
import core.streaming.streaming.StreamingSignalingApi
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.StreamingMessageOut
import grtc.signaling.MoshiRawAdapters
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut

lateinit var socketClient: SignalingApi
lateinit var streamingSocketClient: StreamingSignalingApi
/**
 * Built on first use, at the latest when httpClient is created; it accepts every cookie, so all
 * httpClient requests share this one store.
 */
val cookieManager: CookieManager by lazy {
    CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
}

val httpClient = OkHttpClient.Builder()
    .connectTimeout(1, TimeUnit.MINUTES)
    .callTimeout(1, TimeUnit.MINUTES)
    .readTimeout(1, TimeUnit.MINUTES)
    .cookieJar(JavaNetCookieJar(cookieManager))
    .build()

val gson = GsonBuilder()
    .registerTypes(session, registerData)
    .create()

/**
 * Moshi tries adapters in the order added, so the message adapters take precedence and
 * KotlinJsonAdapterFactory serves as the reflective fallback.
 */
val moshi = Moshi.Builder()
    .add(MoshiRawAdapters())
    .add(SignalingMessageIn.moshiAdapter)
    .add(SignalingMessageOut.getMoshiAdapter())
    .add(KotlinJsonAdapterFactory())
    .build()

val streamingMoshi = Moshi.Builder()
    .add(MoshiRawAdapters())
    .add(StreamingMessageIn.getMoshiAdapter())
    .add(StreamingMessageOut.getMoshiAdapter())
    .add(KotlinJsonAdapterFactory())
    .build()

val socketLifecycle = LifecycleRegistry()
val streamingSocketLifecycle = LifecycleRegistry()

/**
 * Starts at Offline and replays the latest state to each new subscriber; share() multicasts, so
 * anyone joining while others are subscribed sees only later changes.
 */
val globalCallStateSubject: BehaviorSubject<CallState> = BehaviorSubject.createDefault<CallState>(CallState.Offline)
val globalCallState: Observable<CallState> = globalCallStateSubject.share()
val streamingSocketConnected: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()
val networkConnectivitySubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()

val View.state: App
    get() = (activity.application as App)

val Activity.state: App
    get() = (this.application as App)

val Context.state: App
    get() = (this.applicationContext as App)

// The screens call the getter above by its JVM name, in both call forms.
@JvmName("viewState") fun View.getState() = state
/**
 * Distinct JVM names stop these clashing with the property getters, which compile to
 * getState(View) and getState(Context).
 */
@JvmName("contextState") fun Context.getState() = state
@JvmName("stateOfView") fun getState(view: View) = view.state
@JvmName("stateOfContext") fun getState(context: Context) = context.state

fun View.send(event: Msg) {
    (activity.application as App).send(event)
}

fun Context.send(event: Msg) {
    (this.applicationContext as App).send(event)
}

const val CHANNEL_PHOTO_UPLOAD = "CHANNEL_PHOTO_UPLOAD"
