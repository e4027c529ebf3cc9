/*
 * Extension helpers over the signaling API: received messages are subscribed on the IO scheduler
 * and delivered on the Android main thread, and each send is logged under one tag after the call
 * returns.
 */
package core.streaming.streaming

import android.util.Log
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.StreamingMessageOut
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun StreamingSignalingApi.observeSignalingMessages(): Observable<StreamingMessageIn> {
    return observeMessages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

fun StreamingSignalingApi.send(message: StreamingMessageOut) {
    sendSignalMessage(message)
    Log.d("SignalingMessage", "-> $message")
}

/**
 * Incoming-type messages go through the local send method instead of the outgoing one.
 */
fun StreamingSignalingApi.send(message: StreamingMessageIn) {
    sendSignalLocalMessage(message)
    Log.d("SignalingMessage", "-> $message")
}
