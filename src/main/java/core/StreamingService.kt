/*
 * Passes outgoing messages straight to the signaling socket and exposes incoming presenter
 * statuses keyed by Long.
 */
package core

import core.streaming.streaming.StreamingSignalingApi
import core.streaming.streaming.messages.PresenterStatus
import core.streaming.streaming.messages.StreamingMessageOut
import core.streaming.streaming.messages.UserStatesMessageIn
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StreamingService(application: App, val socketClient: StreamingSignalingApi) {

    fun sendMessage(message: StreamingMessageOut) {
        socketClient.sendSignalMessage(message)
    }

    /**
     * Keeps only UserStatesMessageIn messages and emits their states map; the subscription runs on
     * the io scheduler and results arrive on the main thread.
     */
    fun observeStreamingUserStates(): Observable<Map<Long, PresenterStatus>> {
       return socketClient.observeMessages()
            .ofType(UserStatesMessageIn::class.java)
            .map { it.states }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
