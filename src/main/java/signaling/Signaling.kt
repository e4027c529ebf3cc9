/*
 * Builds Scarlet WebSocket clients for signaling and adds small helpers on SignalingApi. Each
 * builder creates its own registry that starts Stopped. It combines the caller's lifecycle with
 * one driven by the process lifecycle, retries with exponential backoff, and decodes messages with
 * Moshi. It also accepts both RxJava2 and coroutine return types. The first builder also freezes
 * that process-driven state while a call is not Offline.
 */
package signaling

import android.util.Log

import androidx.lifecycle.ProcessLifecycleOwner

import call.CallState

import com.squareup.moshi.Moshi
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.messageadapter.moshi.MoshiMessageAdapter
import com.tinder.scarlet.retry.ExponentialBackoffStrategy
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import com.tinder.streamadapter.coroutines.CoroutinesStreamAdapterFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient

fun buildSignalingSocket(
        socketUrl: String,
        moshi: Moshi,
        okHttpClient: OkHttpClient,
        lifecycle: Lifecycle,
        callStateObservable: Observable<CallState>
): Scarlet {
    val lifecycleRegistry = LifecycleRegistry(RETRY_DURATION)
    // Starting Stopped keeps the socket closed until the first Started is forwarded into the
    // registry.
    lifecycleRegistry.onNext(Lifecycle.State.Stopped.WithReason())
    return Scarlet.Builder()
            .webSocketFactory(okHttpClient.newWebSocketFactory(socketUrl))
            .lifecycle(lifecycle.combineWith(LifecycleOwnerResumedLifecycle(ProcessLifecycleOwner.get(), lifecycleRegistry, callStateObservable)))
            .backoffStrategy(ExponentialBackoffStrategy(RETRY_DURATION, MAX_RETRY_DURATION))
            .addMessageAdapterFactory(MoshiMessageAdapter.Factory(moshi))
            .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
            .addStreamAdapterFactory(CoroutinesStreamAdapterFactory())
            .build()
}

fun buildStreamingSignalingSocket(
        socketUrl: String,
        moshi: Moshi,
        okHttpClient: OkHttpClient,
        lifecycle: Lifecycle
): Scarlet {
    val lifecycleRegistry = LifecycleRegistry(RETRY_DURATION)
    lifecycleRegistry.onNext(Lifecycle.State.Stopped.WithReason())
    return Scarlet.Builder()
            .webSocketFactory(okHttpClient.newWebSocketFactory(socketUrl))
            .lifecycle(lifecycle.combineWith(StreamingLifecycleOwnerResumedLifecycle(ProcessLifecycleOwner.get(), lifecycleRegistry)))
            .backoffStrategy(ExponentialBackoffStrategy(RETRY_DURATION, MAX_RETRY_DURATION))
            .addMessageAdapterFactory(MoshiMessageAdapter.Factory(moshi))
            .addStreamAdapterFactory(RxJava2StreamAdapterFactory())
            .addStreamAdapterFactory(CoroutinesStreamAdapterFactory())
            .build()
}

/**
 * Socket reads happen on the IO scheduler, and subscribers receive messages on the Android main
 * thread.
 */
fun SignalingApi.observeSignalingMessages(): Observable<SignalingMessageIn> {
    return observeMessages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * This goes through send, so each candidate is logged too.
 */
fun SignalingApi.sendIceCandidate(userID: UserID, iceCandidate: ICECandidate) {
    send(SignalingMessageOut.Candidate(userID = userID, candidate = iceCandidate))
}

fun SignalingApi.send(message: SignalingMessageOut) {
    sendSignalMessage(message)
    // The log is written after the call returns, and both send overloads use the same tag and
    // arrow, so the log does not tell outgoing and local messages apart.
    Log.d("SignalingMessage", "-> $message")
}

fun SignalingApi.send(message: SignalingMessageIn) {
    sendSignalLocalMessage(message)
    Log.d("SignalingMessage", "-> $message")
}

/**
 * Both values are milliseconds.
 */
const val MAX_RETRY_DURATION = 2000L
const val RETRY_DURATION = 500L
